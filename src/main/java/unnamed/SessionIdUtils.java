package unnamed;

import java.util.UUID;

/**
 * A game session's id as a new launch hands it on: a missing or blank id becomes a new random
 * one, as the activity's own session-id extra defaults to, so every launch has an id.
 */
public final class SessionIdUtils {
    private SessionIdUtils() {
    }

    public static String normalize(String sessionId) {
        if (sessionId == null || sessionId.trim().isEmpty()) {
            return UUID.randomUUID().toString();
        }
        return sessionId;
    }
}
