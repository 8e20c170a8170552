/*
 * Carries the throwable that a future failed with.
 */
package unnamed;

public final class FailureHolder {
    public final Throwable failure;

    public FailureHolder(Throwable th) {
        boolean debugEnabled = SettableFuture.debugEnabled;
        // Calling getClass makes a null throwable fail here with NullPointerException.
        th.getClass();
        this.failure = th;
    }

    static {
        new FailureHolder(new FutureException("Failure occurred while trying to finish a future.", 1));
    }
}
