package unnamed;

import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnCloseCallback;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnErrorCallback;
import com.zaldetia.sdkbridge.ad.IRewardedVideoAdOnShowCallback;
import com.zaldetia.sdkbridge.ad.RewardedVideoAdManager;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.base.IBaseCallback;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * One rewarded video ad the engine created under adId, with the engine's listeners on it: event 0
 * close, 1 error, 2 load. Each event goes back to the engine under the id of the listener it
 * registered; an inactive session (after destroy) sends nothing.
 */
public final class RewardedSession {
    public final EmbedDradaBexGameLauncher launcher;
    public final long adId;
    public final RewardedVideoAdManager adManager;
    public volatile boolean active = true;
    private IRewardedVideoAdOnCloseCallback closeListener;
    private IRewardedVideoAdOnErrorCallback errorListener;
    private IRewardedVideoAdOnShowCallback loadListener;

    public RewardedSession(EmbedDradaBexGameLauncher launcher, long adId, RewardedVideoAdManager adManager) {
        this.launcher = launcher;
        this.adId = adId;
        this.adManager = adManager;
    }

    /**
     * Turns the engine's listener for an event on (under listenerId) or off. Turning one on again
     * replaces the earlier listener.
     */
    public final void setState(int eventType, final long listenerId, boolean enabled) {
        switch (eventType) {
            case 0:
                if (closeListener != null) {
                    adManager.offClose(closeListener);
                    closeListener = null;
                }
                if (enabled) {
                    closeListener = new IRewardedVideoAdOnCloseCallback() {
                        @Override
                        public void onClose(RewardedVideoAdManager.OnCloseResult result) {
                            JsonObject payload = new JsonObject();
                            payload.addProperty("isEnded", result.isEnded());
                            payload.addProperty("extra", result.getExtra());
                            send(0, payload, listenerId);
                        }
                    };
                    adManager.onClose(closeListener);
                }
                break;
            case 1:
                if (errorListener != null) {
                    adManager.offError(errorListener);
                    errorListener = null;
                }
                if (enabled) {
                    errorListener = new IRewardedVideoAdOnErrorCallback() {
                        @Override
                        public void onError(ErrorResult error) {
                            JsonObject payload = new JsonObject();
                            payload.addProperty("code", error.getErrCode());
                            payload.addProperty("message", error.getErrMsg());
                            send(1, payload, listenerId);
                        }

                        @Override
                        public void onResult(ResultObject result) {
                            IBaseCallback.DefaultImpls.onResult(this, result);
                        }
                    };
                    adManager.onError(errorListener);
                }
                break;
            default:
                if (loadListener != null) {
                    adManager.offLoad(loadListener);
                    loadListener = null;
                }
                if (enabled) {
                    loadListener = new IRewardedVideoAdOnShowCallback() {
                        @Override
                        public void onSuccess() {
                            send(2, new JsonObject(), listenerId);
                        }

                        @Override
                        public void onError(ErrorResult error) {
                        }

                        @Override
                        public void onResult(ResultObject result) {
                            IBaseCallback.DefaultImpls.onResult(this, result);
                        }
                    };
                    adManager.onLoad(loadListener);
                }
                break;
        }
    }

    private void send(int event, JsonObject payload, long listenerId) {
        if (active) {
            EmbedDradaBexGameLauncher.dispatchRewardedVideoAdEvent(adId, event, payload.toString(), listenerId);
        }
    }
}
