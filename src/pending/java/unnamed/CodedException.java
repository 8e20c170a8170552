/*
 * Base checked exception that carries an integer error code and a creation timestamp in
 * milliseconds, along with its message and cause.
 */
package unnamed;

public abstract class CodedException extends Exception {

    public final int errorCode;
    public final long timestampMs;

    static {
        IntValues.of(0, 1, 2, 3, 4);
        IntKeys.of(5);
    }

    public CodedException(String message, Throwable cause, int errorCode, long timestampMs) {
        super(message, cause);
        this.errorCode = errorCode;
        this.timestampMs = timestampMs;
    }
}
