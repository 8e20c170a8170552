package unnamed;

/**
 * How a carrier one-click sign-in ended (AliyunOneClickLogin.finish): the carrier's token, or the
 * reason there is none. The shared reasons are compared by identity.
 */
public final class LoginExitReason {
    /** The carrier gateway could not be used on this device (setup failed or the wait ran out). */
    public static final LoginExitReason ENV_UNAVAILABLE = new LoginExitReason(0, null);
    /** The carrier refused this device's network environment. */
    public static final LoginExitReason ENV_REJECTED = new LoginExitReason(1, null);
    /** The page should offer the texted-code sign-in instead. */
    public static final LoginExitReason FALLBACK = new LoginExitReason(2, null);
    /** The user left the carrier's page. */
    public static final LoginExitReason DISMISSED = new LoginExitReason(3, null);

    public final int kind;
    /** The carrier's one-time token; null for every reason above. */
    public final String token;

    private LoginExitReason(int kind, String token) {
        this.kind = kind;
        this.token = token;
    }

    public static LoginExitReason fromToken(String token) {
        return new LoginExitReason(4, token);
    }
}
