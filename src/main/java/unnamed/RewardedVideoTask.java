/*
 * Runnable that asks the Tap host SDK for a rewarded video ad manager for the given message
 * string. It wraps the manager in a RewardedSession and stores it in the launcher's
 * rewardedVideoAds under the request id. The only constructor sets kind 0, the single case run
 * handles. If the SDK is missing or the launcher's sessionCounter no longer equals the code
 * captured at construction, nothing is stored, and the error is reported for that request id.
 */
package unnamed;

import com.zaldetia.sdkbridge.TapOpenSDKInstance;

import java.io.Serializable;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Opens a rewarded video session (kind 0).
 */
public final class RewardedVideoTask implements Runnable {
    public final int kind;
    public final int code;
    public final Object host;
    public final long requestId;
    public final Serializable message;
    public final Object target;

    public RewardedVideoTask(EmbedDradaBexGameLauncher embedDradaBexGameLauncher, TapOpenSDKInstance tapOpenSDKInstance, int code, long requestId, String message) {
        this.kind = 0;
        this.target = embedDradaBexGameLauncher;
        this.host = tapOpenSDKInstance;
        this.code = code;
        this.requestId = requestId;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Serializable serializable = this.message;
        Object hostObject = this.host;
        Object targetObject = this.target;
        switch (i) {
            case 0:
                EmbedDradaBexGameLauncher embedDradaBexGameLauncher = (EmbedDradaBexGameLauncher) targetObject;
                TapOpenSDKInstance tapOpenSDKInstance = (TapOpenSDKInstance) hostObject;
                String str = (String) serializable;
                EmbedDradaBexGameLauncher sharedInstance = EmbedDradaBexGameLauncher.instance;
                long id = this.requestId;
                try {
                    // code is a snapshot of sessionCounter; if the counter has moved since the
                    // task was built (say 3 captured, now 4), the request is rejected instead of
                    // being stored.
                    if (tapOpenSDKInstance != null && embedDradaBexGameLauncher.sessionCounter.get() == this.code) {
                        embedDradaBexGameLauncher.rewardedVideoAds.put(id, new RewardedSession(embedDradaBexGameLauncher, id, tapOpenSDKInstance.getRewardedVideoAdManager(str, true)));
                        return;
                    }
                    throw new IllegalStateException("Tap host SDK is unavailable");
                } catch (Exception e) {
                    EmbedDradaBexGameLauncher.reportRewardedVideoError(id, e);
                    return;
                }
        }
    }
}
