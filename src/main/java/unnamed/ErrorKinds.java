package unnamed;

/**
 * How the account bridge shows an ApiException2, by its code: the kind is what
 * AccountBridge.errorResponse hands AccountCore.failure (2 shows the error's own message, 3 asks
 * for human verification, 4 is a cancelled request, 0 the generic service message).
 */
public final class ErrorKinds {
    /** Codes that ApiException2 carries (1 is its default, 4 the secure store, 5 cancelled). */
    public static final int CODE_FAILURE = 1;
    public static final int CODE_TRANSPORT = 2;
    public static final int CODE_CAPTCHA = 3;
    public static final int CODE_STORAGE = 4;
    public static final int CODE_CANCELLED = 5;

    private ErrorKinds() {
    }

    public static int of(int code) {
        switch (code) {
            case CODE_TRANSPORT:
                // A failed connection or an unreadable reply has no message fit for the page.
                return 0;
            case CODE_CAPTCHA:
                return 3;
            case CODE_CANCELLED:
                return 4;
            default:
                return 2;
        }
    }
}
