/*
 * Adapts an interstitial ad load to a three-argument function. invoke receives the ad native
 * object, the SDK request and a boxed request id. It hands the load to the SDK with a callback
 * that carries this loader's two holders, the request id and the listener holder payload. With
 * kind 0, invoke does nothing and only returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * The interstitial's SDK load (kind 1, payload an AdListenerHolder). A payload of the wrong type
 * fails its cast inside invoke.
 */
public final class DirichletAdLoader implements Function3 {
    /**
     * Any nonzero value runs the load, not only 1.
     */
    public final int kind;
    public final Ref.ObjectRef sessionHolder;
    public final Ref.ObjectRef listenerHolder;
    public final Object payload;

    @Override
    public final Object invoke(Object customArg, Object sdkParam, Object ctxObj) {
        if (kind != 0) {
            AdListenerHolder adJob = (AdListenerHolder) payload;
            DirichletAdNative nativeObj = (DirichletAdNative) customArg;
            DirichletAdRequest sdkReq = (DirichletAdRequest) sdkParam;
            // The third argument must be a non-null Long.
            long adRequestId = ((Long) ctxObj).longValue();
            Intrinsics.checkNotNullParameter(nativeObj, "native");
            Intrinsics.checkNotNullParameter(sdkReq, "sdkRequest");
            nativeObj.loadInterstitialAd(sdkReq, new InterstitialAdCallback(sessionHolder, adRequestId, listenerHolder, adJob));
        }
        return Unit.INSTANCE;
    }

    public DirichletAdLoader(Ref.ObjectRef sessionHolder, Ref.ObjectRef listenerHolder, Object payload, int kind) {
        this.kind = kind;
        this.sessionHolder = sessionHolder;
        this.listenerHolder = listenerHolder;
        this.payload = payload;
    }
}
