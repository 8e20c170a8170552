package unnamed;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * The interstitial's load step (kind 2), run by its loader once the SDK hands the ad over: the ad
 * is kept where the holder's clean-up finds it and on the holder, whose show and ready steps
 * (DestroyableAdAction 0 and 1) read it, and its show/click/close events go to the loader tagged
 * with the load's start time.
 */
public final class AdLoadRequest implements Function0 {
    public final Ref.ObjectRef adRef;
    public final DirichletInterstitialAd ad;
    public final AdListenerHolder holder;
    public final Ref.ObjectRef loaderRef;
    public final long startTime;
    public final int kind;

    public AdLoadRequest(Ref.ObjectRef adRef, DirichletInterstitialAd ad, AdListenerHolder holder, Ref.ObjectRef loaderRef, long startTime, int kind) {
        this.adRef = adRef;
        this.ad = ad;
        this.holder = holder;
        this.loaderRef = loaderRef;
        this.startTime = startTime;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        this.adRef.element = this.ad;
        this.holder.interstitialAd = this.ad;
        this.ad.setInteractionListener(new InterstitialAdListener(this.loaderRef, this.startTime));
        return Unit.INSTANCE;
    }
}
