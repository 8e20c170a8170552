package unnamed;

import java.util.Objects;

/**
 * Names one launch of a mini-game in a host process: the launch (or game) id, the session, the
 * request token the launch was granted with and its mode/generation. Launch and control events
 * carry it as their base, and a handle or an engine event counts for a launch only when its key is
 * equal to the launch's key.
 */
public final class LaunchKey {
    public final String launchId;
    public final String sessionId;
    public final String token;
    public final int generation;

    public LaunchKey(String launchId, String sessionId, String token, int generation) {
        this.launchId = launchId;
        this.sessionId = sessionId;
        this.token = token;
        this.generation = generation;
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
        return generation == other.generation && Objects.equals(launchId, other.launchId)
                && Objects.equals(sessionId, other.sessionId) && Objects.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(launchId, sessionId, token, generation);
    }

    @Override
    public String toString() {
        return "LaunchKey(launchId=" + launchId + ", sessionId=" + sessionId + ", token=" + token
                + ", generation=" + generation + ")";
    }
}
