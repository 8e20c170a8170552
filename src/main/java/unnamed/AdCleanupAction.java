/*
 * Two cleanup actions share this class, and the constructor that ran picks which one invoke
 * performs. Kind 0 takes the interstitial out of a shared Kotlin Ref, detaches it from the owner
 * if it is still the owner's current ad, and destroys it. Kind 1 ends a load: it clears the
 * owner's loading flag, drops the owner's loader when it matches the one in the Ref, and then runs
 * the owner's close callback.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * kind 0 destroys an interstitial. kind 1 clears the loader state and runs closeCallback.
 */
public final class AdCleanupAction implements Function0 {
    public final int kind;

    public final AdListenerHolder owner;

    public final Ref.ObjectRef holder;

    /**
     * Argument order alone selects the kind: (holder, owner) builds kind 0 and (owner, holder)
     * builds kind 1.
     */
    public AdCleanupAction(Ref.ObjectRef holder, AdListenerHolder loader) {
        this.kind = 0;
        this.holder = holder;
        this.owner = loader;
    }

    public AdCleanupAction(AdListenerHolder owner, Ref.ObjectRef holder) {
        this.kind = 1;
        this.owner = owner;
        this.holder = holder;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AdListenerHolder owner;
        Ref.ObjectRef holder;
        switch (this.kind) {
            case 0:
                holder = this.holder;
                DirichletInterstitialAd interstitialAd = (DirichletInterstitialAd) holder.element;
                // Emptying the shared holder first means a second invoke reads null and returns
                // without destroying the same ad twice.
                holder.element = null;

                AdListenerHolder loader = this.owner;
                // The owner's field is cleared only if it still points at this exact ad, so a
                // newer ad stored there meanwhile is kept.
                if (loader.interstitialAd == interstitialAd) {
                    loader.interstitialAd = null;
                }

                if (interstitialAd == null) return Unit.INSTANCE;

                // A failure in destroy is passed to ResultKt.createFailure and swallowed.
                try {
                    interstitialAd.destroy();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            default:
                owner = this.owner;
                owner.loading = false;
                AdLoader2 adLoader = owner.loader;

                holder = this.holder;

                AdLoader2 slot = (AdLoader2) holder.element;

                // An empty holder is reported as an uninitialized lateinit property named
                // "created"; loading has already been reset to false before this throw.
                if (slot == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("created");
                    throw null;
                }

                // Identity comparison, so a different loader installed since this action was made
                // is left in place.
                if (adLoader == slot) {
                    owner.loader = null;
                }

                // closeCallback runs after loading has been reset.
                Function0 nukeCallback = owner.closeCallback;
                if (nukeCallback != null) {
                    nukeCallback.invoke();
                }

                return Unit.INSTANCE;
        }
    }
}
