package unnamed;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The custom feed ad's SDK load, run by its loader with the ad native, the request and the load's
 * id (as DirichletAdLoader does for the interstitial): the express feed ad that comes back goes to
 * the loader held in holder.
 */
public final class AdStateListener implements Function3 {
    public final Ref.ObjectRef holder;
    public final CustomFeedAd feedAd;

    public AdStateListener(Ref.ObjectRef holder, CustomFeedAd feedAd) {
        this.holder = holder;
        this.feedAd = feedAd;
    }

    @Override
    public Object invoke(Object nativeArg, Object requestArg, Object idArg) {
        DirichletAdNative nativeObj = (DirichletAdNative) nativeArg;
        DirichletAdRequest sdkReq = (DirichletAdRequest) requestArg;
        long adRequestId = ((Long) idArg).longValue();
        Intrinsics.checkNotNullParameter(nativeObj, "native");
        Intrinsics.checkNotNullParameter(sdkReq, "sdkRequest");
        nativeObj.loadExpressFeedAd(sdkReq, new ExpressAdLoadListener(this.holder, adRequestId, this.feedAd));
        return Unit.INSTANCE;
    }
}
