package unnamed;

/**
 * What GameLaunchController hands its launch runner about the launch it admitted: the session and
 * request token the admission gave it, its place in the host's launch sequence, the record the
 * controller keeps for its reports, the engine source, and the page's replayed fields (null unless
 * the launch replays an earlier one).
 */
public final class LaunchContext {
    public final GameLaunchController controller;
    public final String sessionId;
    public final String replayGameId;
    public final String replaySessionId;
    public final String replayChannel;
    public final String replaySource;
    public final LaunchRecord record;
    public final String requestToken;
    public final int launchIndex;
    public final String source;

    public LaunchContext(GameLaunchController controller, String sessionId, String replayGameId, String replaySessionId,
            String replayChannel, String replaySource, LaunchRecord record, String requestToken, int launchIndex,
            String source) {
        this.controller = controller;
        this.sessionId = sessionId;
        this.replayGameId = replayGameId;
        this.replaySessionId = replaySessionId;
        this.replayChannel = replayChannel;
        this.replaySource = replaySource;
        this.record = record;
        this.requestToken = requestToken;
        this.launchIndex = launchIndex;
        this.source = source;
    }
}
