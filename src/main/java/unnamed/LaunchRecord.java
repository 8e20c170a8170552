package unnamed;

/**
 * One launch the home page's game host has sent to the runtime: the game, the session it runs
 * in, the launch's request token (its launch id) and index, the channel and source it came from,
 * the page's replayed game id, and when (elapsedRealtime) the runtime was asked to start it. The
 * reports measure their costs from that moment.
 */
public final class LaunchRecord {
    private final String gameId;
    private final String sessionId;
    private final int launchIndex;
    private final String channel;
    private final long startMillis;
    private final String appId;
    private final String source;
    private final String requestToken;

    public LaunchRecord(String gameId, String sessionId, int launchIndex, String channel, long startMillis,
            String appId, String source, String requestToken) {
        this.gameId = gameId;
        this.sessionId = sessionId;
        this.launchIndex = launchIndex;
        this.channel = channel;
        this.startMillis = startMillis;
        this.appId = appId;
        this.source = source;
        this.requestToken = requestToken;
    }

    public String gameId() {
        return gameId;
    }

    public String sessionId() {
        return sessionId;
    }

    public int launchIndex() {
        return launchIndex;
    }

    public String channel() {
        return channel;
    }

    public String source() {
        return source;
    }

    public String requestToken() {
        return requestToken;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getChannel() {
        return channel;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public String getAppId() {
        return appId;
    }

    /** The launch id the admission gave this launch; the runtime knows it as the request token. */
    public String getLaunchId() {
        return requestToken;
    }

    public String getToken() {
        return requestToken;
    }

    public int getIndex() {
        return launchIndex;
    }
}
