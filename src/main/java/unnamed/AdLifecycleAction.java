/*
 * Wraps one lifecycle action for a CustomFeedAd as a Function0, and the kind given at construction
 * picks the action. Kinds 1, 4, 5 and 6 each clear one stored callback. Kind 0 runs the stored
 * show callback, and kind 2 sets the ad view GONE and runs the stored hide callback. Kind 7 makes
 * the view VISIBLE. Kind 3 releases the loader, callbacks and owner handle once, guarded by the
 * owner's ready flag. The default kind detaches the view and destroys the express ad. Kind 8 alone
 * returns a Boolean validity result instead of Unit.
 */
package unnamed;

import kotlin.Result;

import android.view.View;

import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class AdLifecycleAction implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 8 falls through to the default teardown
     * of the view and the express ad.
     */
    public final int kind;
    public final CustomFeedAd owner;

    public AdLifecycleAction(CustomFeedAd instance, int kind) {
        this.kind = kind;
        this.owner = instance;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                CustomFeedAd feedAd = owner;
                // The hidden flag is set before pendingShow runs, so the callback already sees it
                // as true.
                feedAd.hidden = true;
                Function0 showRunnable = feedAd.pendingShow;
                if (showRunnable != null) {
                    showRunnable.invoke();
                }

                return Unit.INSTANCE;
            }

            case 1: {
                owner.pendingShow = null;
                break;
            }

            case 2: {
                CustomFeedAd feedAd = owner;
                View currentAdView = feedAd.adView;
                if (currentAdView != null) {
                    currentAdView.setVisibility(View.GONE);
                }
                Function0 hideRunnable = feedAd.pendingHide;
                if (hideRunnable != null) {
                    hideRunnable.invoke();
                }
                return Unit.INSTANCE;
            }

            case 3: {
                CustomFeedAd feedAd = owner;
                // Releases everything only once
                if (!feedAd.ready) {
                    // Setting ready first means a second kind-3 invoke on the same owner skips the
                    // whole release.
                    feedAd.ready = true;
                    AdLoader2 adLoader = feedAd.ad;
                    if (adLoader != null) {
                        // The loader gets an AdDispatch built with 26, itself and a message
                        // string; the field is cleared right after, without waiting for that
                        // dispatch.
                        adLoader.runOnMain(new AdDispatch(26, adLoader, "广告实例已销毁"));
                    }
                    feedAd.ad = null;
                    feedAd.pendingLoad = null;
                    feedAd.pendingHide = null;
                    feedAd.pendingShow = null;
                    feedAd.errorListener = null;
                    AdOwnerCheck ownerCheckHandle = feedAd.ownerHandle;
                    if (ownerCheckHandle != null) {
                        // A one-slot int array is passed to ownerDestroy as an extra argument; its
                        // contents are not read afterwards.
                        int[] errorMsg = new int[1];
                        try {
                            // Each call on the handle is wrapped so that a throw becomes a
                            // discarded failure result, and the later steps still run.
                            LiteAdsCore.ownerDestroy(ownerCheckHandle.ownerId, errorMsg);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }

                        try {
                            ownerCheckHandle.isOwnerClosed();
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }

                        // Reached even if the destroy or close-check calls threw, so the handle is
                        // still removed from the registry.
                        LifecycleListenerRegistry.unregisterOwner(ownerCheckHandle);
                    }
                }

                return Unit.INSTANCE;
            }

            case 4: {
                owner.pendingHide = null;
                break;
            }

            case 5: {
                owner.pendingLoad = null;
                break;
            }

            case 6: {
                owner.errorListener = null;
                break;
            }

            case 7: {
                View adView = owner.adView;
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                return Unit.INSTANCE;
            }

            case 8: {
                DirichletExpressFeedAd expressAd = owner.expressAd;
                boolean valid = false;
                if (expressAd != null) {
                    Object result;
                    try {
                        result = expressAd.isValid();
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    // A failed check counts as invalid
                    if ((Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result)) {
                        valid = true;
                    }
                }
                // Boxed because invoke returns Object; kind 8 yields true only for a non-null
                // express ad whose isValid returned true.
                return valid;
            }

            default: {
                CustomFeedAd feedAd = owner;
                View oldAdView = feedAd.adView;
                if (oldAdView != null) {
                    try {
                        // A failed removeView is ignored; adView is still cleared below.
                        feedAd.container.removeView(oldAdView);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                feedAd.adView = null;
                DirichletExpressFeedAd expressAdRef = feedAd.expressAd;
                // The field is nulled before destroy runs, so even if destroy throws the owner no
                // longer references the express ad.
                feedAd.expressAd = null;
                if (expressAdRef != null) {
                    try {
                        expressAdRef.destroy();
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }

                return Unit.INSTANCE;
            }
        }

        // Reached by kinds 1, 4, 5 and 6, which only clear a field and break out of the switch.
        return Unit.INSTANCE;
    }
}
