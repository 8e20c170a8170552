/*
 * Passes the close result of a rewarded video ad to the embedded game launcher as a JSON string
 * with isEnded and extra fields, tagged with the session id and request id. It acts only while its
 * owning session is active and still holds this exact callback, so a callback that has been
 * replaced stays silent.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnCloseCallback;
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class RewardedCloseCallback extends IRewardedVideoAdOnCloseCallback {
    public final RewardedSession owner;
    public final long requestId;

    public RewardedCloseCallback(RewardedSession rewardedSession, long requestId) {
        this.owner = rewardedSession;
        this.requestId = requestId;
    }

    @Override // com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnCloseCallback
    public final void onClose(RewardedVideoAdManager.OnCloseResult onCloseResult) {
        boolean active = this.owner.active;
        RewardedSession rewardedSession = this.owner;
        // The identity check with == ignores any earlier callback left over on the same session.
        if (active && rewardedSession.closeCallback == this) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("isEnded", onCloseResult.isEnded());
            // A null extra is sent as an empty string, so the JSON always contains the key.
            jsonObject.addProperty("extra", onCloseResult.getExtra() != null ? onCloseResult.getExtra() : "");
            EmbedDradaBexGameLauncher.dispatchRewardedVideoAdEvent(rewardedSession.sessionId, 0, jsonObject.toString(), this.requestId);
        }
    }
}
