/*
 * Forwards rewarded-video ad errors to the launcher's static error and event dispatchers, tagged
 * with the host's session id and the request id captured when the forwarder was made.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnErrorCallback;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.base.IBaseCallback;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class RewardedErrorForwarder implements IRewardedVideoAdOnErrorCallback {
    public final RewardedSession host;
    public final long requestId;

    public RewardedErrorForwarder(RewardedSession host, long requestId) {
        this.host = host;
        this.requestId = requestId;
    }

    @Override
    public final void onError(ErrorResult errorResult) {
        RewardedSession host = this.host;
        // Only the forwarder still registered as errorCallback on an active host reports, so a
        // forwarder replaced by a later request stays silent.
        if (host.active && host.errorCallback == this) {
            long requestId = this.requestId;
            if (host.active && host.errorCallback != null) {
                // A null result is reported as an IllegalStateException instead of as an event.
                if (errorResult == null) {
                    EmbedDradaBexGameLauncher.reportRewardedVideoError(host.sessionId, new IllegalStateException("Host returned an empty ad error"));
                    return;
                }
                // The Gson tree of the ErrorResult is kept, then code and message are set from the
                // getters, replacing any fields with the same names.
                JsonObject jsonObject = new Gson().toJsonTree(errorResult).getAsJsonObject();
                jsonObject.addProperty("code", errorResult.getErrCode());
                jsonObject.addProperty("message", errorResult.getErrMsg());
                // Sends event type 1 with the request id this forwarder was created for.
                EmbedDradaBexGameLauncher.dispatchRewardedVideoAdEvent(host.sessionId, 1, jsonObject.toString(), requestId);
            }
        }
    }

    @Override // com.zaldetia.sdkbridge.base.IBaseCallback
    public final void onResult(ResultObject resultObject) {
        IBaseCallback.DefaultImpls.onResult(this, resultObject);
    }

    /**
     * Success is ignored, since this callback only reports errors.
     */
    @Override // com.zaldetia.sdkbridge.base.IBaseCallback
    public final void onSuccess(ResultObject resultObject) {
    }
}
