package unnamed;

import com.zaldetia.sdkbridge.TapOpenSDKInstance;

import java.io.Serializable;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * One Runnable for two jobs chosen by kind: 0 opens a rewarded video session, 1 reports a failure.
 */
public final class RewardedVideoTask implements Runnable {
    public final int kind;
    public final int code;
    public final Object host;
    public final long requestId;
    public final Serializable message;
    public final Object target;

    public RewardedVideoTask(EmbedDradaBexGameLauncher embedDradaBexGameLauncher, TapOpenSDKInstance tapOpenSDKInstance, int code, long requestId, String str) {
        this.kind = 0;
        this.target = embedDradaBexGameLauncher;
        this.host = tapOpenSDKInstance;
        this.code = code;
        this.requestId = requestId;
        this.message = str;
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
                    // The session is opened only if the SDK instance exists and the launcher's
                    // session counter still equals the code captured at creation.
                    if (tapOpenSDKInstance != null && embedDradaBexGameLauncher.sessionCounter.get() == this.code) {
                        // The new session is stored under the request id.
                        embedDradaBexGameLauncher.rewardedVideoAds.put(id, new RewardedSession(embedDradaBexGameLauncher, id, tapOpenSDKInstance.getRewardedVideoAdManager(str, true)));
                        return;
                    }
                    throw new IllegalStateException("Tap host SDK is unavailable");
                } catch (Exception e) {
                    EmbedDradaBexGameLauncher.reportRewardedVideoError(id, e);
                    return;
                }
            default:
                FailureReporter reporter = (FailureReporter) targetObject;
                FailedRequest request = (FailedRequest) hostObject;
                int failureCode = this.code;
                Throwable th = (Throwable) serializable;
                reporter.reportFailure(request, this.requestId, failureCode, th);
                return;
        }
    }

    /**
     * For kind 1, code is the failure code passed to reportFailure.
     */
    public RewardedVideoTask(FailureReporter reporter, FailedRequest request, long requestId, int code, Throwable th) {
        this.kind = 1;
        this.target = reporter;
        this.host = request;
        this.requestId = requestId;
        this.code = code;
        this.message = th;
    }
}
