package unnamed;

/**
 * The host's answer to a launch request after its consent, sign-in and credential checks: granted
 * with the credential to launch under, sign-in required, or rejected with a refusal code.
 */
public final class LaunchDecision {
    /** Kinds are numbered from 1, as the outcome table in LaunchDecisionSwitch reads them. */
    public static final int GRANTED = 1;
    public static final int LOGIN_REQUIRED = 2;
    public static final int REJECTED = 3;

    public final int kind;
    public final Object reason;
    public final Object credential;

    private LaunchDecision(int kind, Object reason, Object credential) {
        this.kind = kind;
        this.reason = reason;
        this.credential = credential;
    }

    public static LaunchDecision granted(String credential) {
        return new LaunchDecision(GRANTED, null, credential);
    }

    public static LaunchDecision loginRequired() {
        return new LaunchDecision(LOGIN_REQUIRED, "login_required", null);
    }

    public static LaunchDecision rejected(String reason) {
        return new LaunchDecision(REJECTED, reason, null);
    }
}
