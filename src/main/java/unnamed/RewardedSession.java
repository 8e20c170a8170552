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
    public final long sessionId;
    public final RewardedVideoAdManager adManager;
    public volatile boolean active = true;
    /** The engine's current close and error listeners; a replaced one stays silent. */
    public IRewardedVideoAdOnCloseCallback closeCallback;
    public IRewardedVideoAdOnErrorCallback errorCallback;
    private IRewardedVideoAdOnShowCallback loadListener;

    public RewardedSession(EmbedDradaBexGameLauncher launcher, long adId, RewardedVideoAdManager adManager) {
        this.launcher = launcher;
        this.sessionId = adId;
        this.adManager = adManager;
    }

    /**
     * Turns the engine's listener for an event on (under listenerId) or off. Turning one on again
     * replaces the earlier listener.
     */
    public final void setState(int eventType, final long listenerId, boolean enabled) {
        switch (eventType) {
            case 0:
                if (closeCallback != null) {
                    adManager.offClose(closeCallback);
                    closeCallback = null;
                }
                if (enabled) {
                    closeCallback = new RewardedCloseCallback(this, listenerId);
                    adManager.onClose(closeCallback);
                }
                break;
            case 1:
                if (errorCallback != null) {
                    adManager.offError(errorCallback);
                    errorCallback = null;
                }
                if (enabled) {
                    errorCallback = new RewardedErrorForwarder(this, listenerId);
                    adManager.onError(errorCallback);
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
            EmbedDradaBexGameLauncher.dispatchRewardedVideoAdEvent(sessionId, event, payload.toString(), listenerId);
        }
    }
}
