package unnamed;

/**
 * The unsubscribe handle MainActivity keeps when no network callback could be registered (kind 10):
 * there is nothing to undo, so it does nothing.
 */
public final class FallbackTask implements Runnable {
    public final int kind;

    public FallbackTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
