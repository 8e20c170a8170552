/*
 * Turns the SDK's load outcome into a JSON string and passes it to the launcher's static
 * load-result dispatch. Success and failure each send exactly one result, e.g. {"success":true} or
 * {"success":false,"code":…,"message":…}.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdShowCallback;
import com.zaldetia.sdkbridge.base.ErrorResult;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Answers the engine's load request for a rewarded video ad under its request id.
 */
public final class RewardedLoadCallback extends IRewardedVideoAdShowCallback {
    public final RewardedSession session;
    public final long requestId;

    public RewardedLoadCallback(RewardedSession session, long requestId) {
        this.session = session;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess() {
        JsonObject result = new JsonObject();
        result.addProperty("success", Boolean.TRUE);
        // session.sessionId is the adId the session was created under, so the engine can match the
        // answer to both its ad and this request.
        EmbedDradaBexGameLauncher.dispatchRewardedVideoAdLoadResult(session.sessionId, requestId, result.toString());
    }

    @Override
    public void onError(ErrorResult error) {
        JsonObject result = new JsonObject();
        // The error's code and message are copied as the SDK gives them, next to success false.
        result.addProperty("success", Boolean.FALSE);
        result.addProperty("code", error.getErrCode());
        result.addProperty("message", error.getErrMsg());
        EmbedDradaBexGameLauncher.dispatchRewardedVideoAdLoadResult(session.sessionId, requestId, result.toString());
    }
}
