package unnamed;

import java.util.LinkedHashMap;

/**
 * What the launcher session tells the home page about a game coming back: which of the game
 * host's launches a returning launch is, what the host remembers of a session, and the
 * "lite.gameResumed" payload.
 */
public final class GameStateMessages {
    private GameStateMessages() {
    }

    /**
     * The host's launch that is this one: the active launch with its session id, else the pending
     * launch with its session id, or with its request token and launch index. Null when neither is.
     */
    public static LaunchRecord matchSnapshot(LaunchRecord current, LaunchRecord pending, ResourcePool info) {
        String sessionId = info.getPath();
        if (current != null && sessionId.length() > 0 && sessionId.equals(current.sessionId())) {
            return current;
        }
        if (pending != null) {
            String token = info.getToken();
            if (sessionId.length() > 0 && sessionId.equals(pending.sessionId())
                    || token.length() > 0 && token.equals(pending.requestToken()) && pending.launchIndex() == info.getType()) {
                return pending;
            }
        }
        return null;
    }

    /**
     * What the host remembers of the session's launch, else what its active launch holds when that
     * launch is this session's; null when it knows neither.
     */
    public static CachedLaunchInfo findSessionState(String sessionId, LaunchRecord current, LaunchInfoCache remembered) {
        CachedLaunchInfo cached = remembered.get(sessionId);
        if (cached != null) {
            return cached;
        }
        if (current != null && sessionId.equals(current.sessionId())) {
            return new CachedLaunchInfo(current.requestToken(), current.launchIndex(), current.source());
        }
        return null;
    }

    /** The returning launch (id, session, request, generation) and the engine type its host launch ran with. */
    public static LinkedHashMap resumedPayload(ResourcePool info, LaunchRecord previous) {
        LinkedHashMap map = MediaUtils.buildBaseMap(info);
        if (previous != null && previous.channel() != null && previous.channel().length() > 0) {
            map.put("engineType", previous.channel());
        }
        return map;
    }
}
