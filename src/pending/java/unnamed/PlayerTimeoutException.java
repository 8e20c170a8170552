/*
 * Runtime exception for player timeouts. Its constructors either pass a message and cause through,
 * or pick a fixed message from an int code. Any other int or boolean argument is ignored.
 */
package unnamed;

public final class PlayerTimeoutException extends RuntimeException {
    public PlayerTimeoutException(int i, boolean z) {
        // Code 7 gives the null-context message; any other code leaves the message null.
        super(i == 7 ? "Context cannot be null" : null);
    }

    public PlayerTimeoutException() {
    }

    public PlayerTimeoutException(String str) {
        super(str);
    }

    public PlayerTimeoutException(String str, Throwable th) {
        super(str, th);
    }

    public PlayerTimeoutException(Throwable th) {
        super(th);
    }

    public PlayerTimeoutException(int i) {
        // 1 selects the release message, 2 the foreground-mode one, 3 the surface-detaching one,
        // and anything else the undefined one.
        super(i != 1
                ? i != 2 ? i != 3 ? "Undefined timeout." : "Detaching surface timed out."
                : "Setting foreground mode timed out." : "Player release timed out.");
    }

    public PlayerTimeoutException(String str, int i) {
        super(str);
    }

    public PlayerTimeoutException(String str, Throwable th, int i) {
        super(str, th);
    }

    public PlayerTimeoutException(Throwable th, int i) {
        super(th);
    }
}
