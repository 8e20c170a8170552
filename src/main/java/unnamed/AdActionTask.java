package unnamed;

import com.taptap.lite.ads.LiteAdsCore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A rewarded video's listener removals and its destroy, run on its dispatcher: 0 offLoad,
 * 1 offError, 3 offClose, 2 destroy. Destroy runs once (the closed owner stops a second one): the
 * running load is told (-6) before the loader, the listeners and the core owner are let go, as the
 * interstitial's destroy does.
 */
public final class AdActionTask implements Function0 {
    public final RewardedVideoAdImpl ad;
    public final int action;

    public AdActionTask(RewardedVideoAdImpl ad, int action) {
        this.ad = ad;
        this.action = action;
    }

    @Override
    public Object invoke() {
        RewardedVideoAdImpl ad = this.ad;
        switch (this.action) {
            case 0:
                ad.successListener = null;
                break;
            case 1:
                ad.errorListener = null;
                break;
            case 3:
                ad.closeListener = null;
                break;
            default: {
                if (ad.isClosed()) {
                    break;
                }
                RewardVideoLoader holder = ad.adHolder;
                ad.reset();
                if (holder != null) {
                    holder.runOnMain(new AdDispatch(20, holder, "广告实例已销毁"));
                }
                ad.successListener = null;
                ad.errorListener = null;
                ad.closeListener = null;
                AdOwnerCheck owner = ad.ownerHandle;
                if (owner != null) {
                    try {
                        LiteAdsCore.ownerDestroy(owner.ownerId, new int[1]);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    try {
                        owner.isOwnerClosed();
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    LifecycleListenerRegistry.unregisterOwner(owner);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
