package unnamed;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.taptap.lite.ads.LiteAdsCore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A rewarded video's loaded ad, on the main thread (as AdShowTask kind 0 takes a loaded ad for
 * AdLoader2): it is kept only while its load is still the running one; the core is told it loaded,
 * and the waiting load answer gets 0. A refused load fails as a load failure (-8); an ad for a
 * load that is no longer running is destroyed.
 */
public final class AdErrorTask implements Function0 {
    public final RewardVideoLoader loader;
    public final DirichletRewardVideoAd ad;
    public final long requestId;

    public AdErrorTask(RewardVideoLoader loader, DirichletRewardVideoAd ad, long requestId) {
        this.loader = loader;
        this.ad = ad;
        this.requestId = requestId;
    }

    @Override
    public Object invoke() {
        RewardVideoLoader loader = this.loader;
        AdInstance tracker = loader.tracker;
        long requestId = this.requestId;
        if (this.ad == null || !tracker.isShowing(requestId) || tracker.getState() != AdState.LOADING) {
            if (this.ad != null) {
                try {
                    this.ad.destroy();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
            return Unit.INSTANCE;
        }
        loader.rewardAd = this.ad;
        AdOwnerCheck owner = tracker.owner;
        int status = owner == null ? -2 : LiteAdsCore.attemptLoaded(owner.ownerId, requestId);
        if (status != 0) {
            loader.onLoadFailed(-8, requestId, "广告加载失败");
            return Unit.INSTANCE;
        }
        loader.cancelTimeout();
        loader.reportLoadDone(0, true);
        RewardVideoAnswer answer = loader.pendingCallback;
        loader.pendingCallback = null;
        if (answer != null && tracker.takeAnswer(requestId)) {
            answer.invoke(0, null);
        }
        return Unit.INSTANCE;
    }
}
