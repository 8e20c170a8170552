package unnamed;

import com.melritec.nsh.NshHostReply;

/**
 * Who a home page launch reports to: the game host and the page's launch reply, with the
 * analytics session key at the start, the launch attempt id and the game, under which the
 * admission's launch token is recorded for the launch's events. A failure rejects the reply while
 * it is still the host's pending one.
 */
public final class LaunchReportTarget {
    public final Object controller;
    public final Object sessionKey;
    public final Object cacheKey;
    public final Object gameId;
    public final Object reply;

    public LaunchReportTarget(GameLaunchController controller, String sessionKey, String cacheKey, String gameId,
            NshHostReply reply) {
        this.controller = controller;
        this.sessionKey = sessionKey;
        this.cacheKey = cacheKey;
        this.gameId = gameId;
        this.reply = reply;
    }

    public void fail(String code, String message) {
        ((GameLaunchController) controller).rejectPendingReply(message, (NshHostReply) reply);
    }

    public void handle(String code, String message) {
        fail(code, message);
    }
}
