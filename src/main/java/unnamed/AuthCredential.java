package unnamed;

/**
 * The game, session and launch a heartbeat or playback segment belongs to. The game and session
 * ids are required; the launch id may be missing, and then the key has no signature.
 */
public final class AuthCredential {
    public final String gameId;
    public final String sessionId;
    public final String launchId;
    public final int kind;

    public AuthCredential(String gameId, String sessionId, String launchId, int kind) {
        if (gameId == null || gameId.isEmpty() || sessionId == null || sessionId.isEmpty()) {
            throw new IllegalArgumentException("game_id and session_id are required");
        }
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.launchId = launchId == null ? "" : launchId;
        this.kind = kind;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public boolean isComplete() {
        return !launchId.isEmpty();
    }

    /** The three ids joined, or null without a launch id. */
    public String signature() {
        return isComplete() ? gameId + "/" + sessionId + "/" + launchId : null;
    }

    /** Same game, session and launch; null never matches. */
    public boolean matchesCredential(AuthCredential other) {
        return other != null && gameId.equals(other.gameId) && sessionId.equals(other.sessionId)
                && launchId.equals(other.launchId);
    }

    /** The session names this game and launch, for a signed-in account. */
    public boolean matchesFields(SessionFields session, boolean loggedIn) {
        return loggedIn && gameId.equals(session.gameId) && launchId.equals(session.launchId);
    }

    public boolean sameAs(AuthCredential other) {
        return matchesCredential(other);
    }
}
