package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards each ad event to the loader's main thread, tagged with adKey. holder.element must be set
 * before any callback arrives, or throwUninitialized is raised.
 */
public final class InterstitialAdListener implements DirichletInterstitialAd.InterstitialAdInteractionListener {
    public final Ref.ObjectRef holder;
    public final long adKey;

    public InterstitialAdListener(Ref.ObjectRef holder, long adKey) {
        this.holder = holder;
        this.adKey = adKey;
    }

    @Override
    public final void onAdShow() {
        Object value = this.holder.element;
        if (value != null) {
            AdLoader2 loader = (AdLoader2) value;
            // Kind 0 reports the show. onAdClose uses kind 2 on the same task type.
            loader.runOnMain(new AdClosedTask(loader, this.adKey, 0));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("created");
        throw null;
    }

    @Override
    public final void onAdClick() {
    }

    @Override
    public final void onAdClose() {
        Object value = this.holder.element;
        if (value != null) {
            AdLoader2 loader = (AdLoader2) value;
            loader.runOnMain(new AdClosedTask(loader, this.adKey, 2));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("created");
        throw null;
    }

    @Override
    public final void onAdShowError(int errorCode, String errorMessage) {
        Object value = this.holder.element;
        if (value != null) {
            AdLoader2 loader = (AdLoader2) value;
            // The error code is boxed and handed to the loader's SDK-error step. errorMessage is not
            // forwarded.
            AdLoader2.postLoadResult(loader, Integer.valueOf(errorCode), this.adKey);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("created");
        throw null;
    }
}
