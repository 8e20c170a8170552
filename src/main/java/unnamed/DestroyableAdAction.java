/*
 * Runs one of several operations on a shared AdListenerHolder, chosen by the action code fixed at
 * construction, so one holder can be given several of these as no-argument callbacks. Codes 0 and
 * 1 show the interstitial and report whether it is valid. Code 2 marks the holder loaded and fires
 * its load callback. Code 4 tears the holder down at most once. Codes 3, 5 and every other value
 * each clear one callback field.
 */
package unnamed;

import kotlin.Result;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class DestroyableAdAction implements Function0 {
    public final int action;
    public final AdListenerHolder holder;

    public DestroyableAdAction(AdListenerHolder adListenerHolder, int action) {
        this.action = action;
        this.holder = adListenerHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                AdListenerHolder adListenerHolder = this.holder;
                DirichletInterstitialAd interstitialAd = adListenerHolder.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(adListenerHolder.activity);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                AdListenerHolder adListenerHolder = this.holder;
                Object valid;
                try {
                    DirichletInterstitialAd interstitialAd = adListenerHolder.interstitialAd;
                    // A null ad reports false. An exception from isValid is caught as a failure
                    // value, which the return below turns into FALSE.
                    valid = interstitialAd != null && interstitialAd.isValid();
                } catch (Throwable th) {
                    valid = ResultKt.createFailure(th);
                }
                return (Boolean) (valid instanceof Result.Failure ? Boolean.FALSE : valid);
            }
            case 2: {
                AdListenerHolder adListenerHolder2 = this.holder;
                // loaded is set before the callback runs, so the callback already sees the loaded
                // state.
                adListenerHolder2.loaded = true;
                Function0 noArgFunction = adListenerHolder2.loadCallback;
                if (noArgFunction != null) {
                    noArgFunction.invoke();
                }
                return Unit.INSTANCE;
            }
            case 3:
                this.holder.closeCallback = null;
                break;
            case 4: {
                AdListenerHolder adListenerHolder = this.holder;
                // The destroyed flag makes teardown run at most once, so later code-4 calls return
                // without touching the loader or the owner.
                if (!adListenerHolder.destroyed) {
                    adListenerHolder.destroyed = true;
                    AdLoader2 loader = adListenerHolder.loader;
                    if (loader != null) {
                        // The loader is told of the destruction through its main-thread runner
                        // before the holder drops its reference to it.
                        loader.runOnMain(new AdDispatch(26, loader, "广告实例已销毁"));
                    }
                    adListenerHolder.loader = null;
                    adListenerHolder.closeCallback = null;
                    adListenerHolder.errorCallback = null;
                    adListenerHolder.loadCallback = null;
                    AdOwnerCheck adLifeOwner = adListenerHolder.owner;
                    if (adLifeOwner != null) {
                        // LiteAdsCore.ownerDestroy takes a one-element int array as its status
                        // argument, and the value it writes is not read here.
                        int[] status = new int[1];
                        try {
                            LiteAdsCore.ownerDestroy(adLifeOwner.ownerId, status);
                        } catch (Throwable th) {
                            // Failures from ownerDestroy and isOwnerClosed are swallowed, so the
                            // owner is still unregistered from LifecycleListenerRegistry.
                            ResultKt.createFailure(th);
                        }
                        try {
                            adLifeOwner.isOwnerClosed();
                        } catch (Throwable th2) {
                            ResultKt.createFailure(th2);
                        }
                        LifecycleListenerRegistry.unregisterOwner(adLifeOwner);
                    }
                }
                return Unit.INSTANCE;
            }
            case 5:
                this.holder.loadCallback = null;
                break;
            // Code 6 or any other unlisted value, including negatives, clears the error callback.
            default:
                this.holder.errorCallback = null;
                break;
        }
        return Unit.INSTANCE;
    }
}
