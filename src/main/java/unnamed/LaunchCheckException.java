package unnamed;

/**
 * A launch's age check (sign-in, real-name certification, anti-addiction play time) refused the
 * launch. The message is shown to the user; code and reason tell the page what to do next
 * (reason "certify": finish real-name certification first).
 */
public final class LaunchCheckException extends RuntimeException {
    public final int code;
    public final String reason;

    public LaunchCheckException(String message) {
        this(message, 0, null);
    }

    public LaunchCheckException(String message, int code, String reason) {
        super(message);
        this.code = code;
        this.reason = reason;
    }

    /** The check was interrupted or cancelled before it could answer. */
    public static LaunchCheckException interrupted() {
        return new LaunchCheckException("\u9632\u6c89\u8ff7\u6821\u9a8c\u5df2\u4e2d\u65ad\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
    }

    /** The host session has been released: no check runs any more. */
    public static LaunchCheckException hostClosed() {
        return new LaunchCheckException("\u5bbf\u4e3b\u4f1a\u8bdd\u5df2\u5173\u95ed");
    }
}
