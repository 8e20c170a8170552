/*
 * Throwable holding a message and an int mode; the no-argument form uses a fixed message with mode
 * 0, and stack traces are never filled in.
 */
package unnamed;

public final class FailureException extends Throwable {
    public final int mode;

    public FailureException() {
        super("Failure occurred while trying to finish a future.");
        this.mode = 0;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Stack traces are never captured.
        synchronized (this) {
            return this;
        }
    }

    public FailureException(String str, int mode) {
        super(str);
        this.mode = mode;
    }
}
