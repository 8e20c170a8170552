/*
 * Listener for one interstitial ad load that forwards each outcome to the AdLoader2 held in
 * targetRef, always passing along startTime. A failure posts the error code and a null ad posts a
 * null code. A loaded ad is bundled into an AdLoadRequest and a DispatchTask6 and run through
 * AdShowTask on the loader's runOnMain.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import kotlin.jvm.internal.Intrinsics;

public final class InterstitialAdCallback implements DirichletAdNative.InterstitialAdListener {
    public final long startTime;
    /**
     * Must hold the loader before any callback arrives; an empty ref raises
     * UninitializedPropertyAccessException naming created.
     */
    public final Ref.ObjectRef targetRef;
    /**
     * Passed unchanged into AdLoadRequest; this listener never reads it.
     */
    public final Ref.ObjectRef loaderRef;
    public final AdListenerHolder adCallback;

    public InterstitialAdCallback(
            Ref.ObjectRef targetRef,
            long startTime,
            Ref.ObjectRef loaderRef,
            AdListenerHolder adCallback
    ) {
        this.targetRef = targetRef;
        this.startTime = startTime;
        this.loaderRef = loaderRef;
        this.adCallback = adCallback;
    }

    @Override
    public final void onError(int code, String message) {
        Object adLoader = targetRef.element;
        if (adLoader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2.postLoadResult((AdLoader2) adLoader, Integer.valueOf(code), startTime);
    }

    // A null ad is reported like a failure without an error code.
    @Override
    public final void onInterstitialAdLoad(DirichletInterstitialAd ad) {
        if (ad == null) {
            Object adLoader = targetRef.element;
            if (adLoader == null) {
                Intrinsics.throwUninitializedPropertyAccessException("created");
                throw null;
            }
            AdLoader2.postLoadResult((AdLoader2) adLoader, null, startTime);
            return;
        }
        Object adLoader = targetRef.element;
        if (adLoader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }

        AdLoader2 loader = (AdLoader2) adLoader;
        AdLoadRequest request = new AdLoadRequest(loaderRef, ad, adCallback, targetRef, startTime, 2);
        DispatchTask6 showAdTask = new DispatchTask6(this, ad, 12);

        // The show step is handed to runOnMain rather than run inline in this callback.
        loader.runOnMain(new AdShowTask(loader, startTime, showAdTask, request, 0));
    }
}
