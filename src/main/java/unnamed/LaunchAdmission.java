package unnamed;

/**
 * The account side of a launch's admission in GameLaunchController.launchGame: the account the
 * launch was asked under, the game session it is to run in, and whether the bridge is still signed
 * in as that account in the same sign-in session. admit answers with the refusal code, or accepts.
 */
public final class LaunchAdmission {
    public final LaunchCredentials origin;
    public final String sessionId;
    public final boolean sessionMatches;

    public LaunchAdmission(LaunchCredentials origin, String sessionId, boolean sessionMatches) {
        this.origin = origin;
        this.sessionId = sessionId;
        this.sessionMatches = sessionMatches;
    }

    public static LaunchAdmission buildInput(LaunchCredentials origin, String sessionId, boolean sessionMatches) {
        return new LaunchAdmission(origin, sessionId, sessionMatches);
    }

    /** flag true admits the launch; otherwise text is the refusal code. */
    public static FlaggedText admit(LaunchAdmission input) {
        if (input.origin == null) {
            return new FlaggedText(false, "login_required");
        }
        if (input.sessionId == null || input.sessionId.isEmpty()) {
            return new FlaggedText(false, "game_launch_invalid_response");
        }
        // The account changed (or signed out) since the launch was asked for.
        if (!input.sessionMatches) {
            return new FlaggedText(false, "credential_unavailable");
        }
        return new FlaggedText(true, null);
    }
}
