package unnamed;

import java.util.Objects;

/**
 * Names one launch of a game in a container: the launch (game) id, the session, the request
 * token and the mode. A control event carries it, and the container answers only the launch it
 * names (LaunchSessionKey.matches).
 */
public final class LaunchKey {
    public final String launchId;
    public final String sessionId;
    public final String requestToken;
    public final int mode;

    public LaunchKey(String launchId, String sessionId, String requestToken, int mode) {
        this.launchId = launchId;
        this.sessionId = sessionId;
        this.requestToken = requestToken;
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LaunchKey)) {
            return false;
        }
        LaunchKey other = (LaunchKey) o;
        return mode == other.mode && Objects.equals(launchId, other.launchId)
                && Objects.equals(sessionId, other.sessionId) && Objects.equals(requestToken, other.requestToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(launchId, sessionId, requestToken, mode);
    }

    @Override
    public String toString() {
        return "LaunchKey(launchId=" + launchId + ", sessionId=" + sessionId + ", requestToken=" + requestToken
                + ", mode=" + mode + ")";
    }
}
