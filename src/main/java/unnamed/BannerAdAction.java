/*
 * Runs one of eight banner ad operations against a shared BannerAdImpl, chosen by the integer
 * action fixed at construction. Actions 0, 3 and 5 clear listener or callback fields. Action 1
 * reports whether the native banner is valid, and action 2 flags a pending show and fires the load
 * callback. Action 4 tears the ad down once, action 6 hides the banner view, and every other value
 * shows it. Action 1 returns a Boolean; all the others return Unit.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class BannerAdAction implements Function0 {
    public final int action;
    public final BannerAdImpl state;

    public BannerAdAction(BannerAdImpl bannerAdImpl, int action) {
        this.action = action;
        this.state = bannerAdImpl;
    }

    @Override
    public final Object invoke() {
        Object result;
        Object unit = Unit.INSTANCE;
        boolean valid = true;
        BannerAdImpl bannerAdImpl = this.state;
        switch (this.action) {
            case 0:
                bannerAdImpl.resizeListener = null;
                // The layout listener is only detached when both it and the view exist, but the
                // field is cleared either way, so a missing view still leaves no listener
                // reference behind.
                View.OnLayoutChangeListener onLayoutChangeListener = bannerAdImpl.layoutListener;
                if (onLayoutChangeListener != null) {
                    View view = bannerAdImpl.bannerView;
                    if (view != null) {
                        view.removeOnLayoutChangeListener(onLayoutChangeListener);
                    }
                }
                bannerAdImpl.layoutListener = null;
                return unit;
            case 1:
                DirichletBannerAd dirichletBannerAd = bannerAdImpl.nativeBanner;
                if (dirichletBannerAd != null) {
                    // Any Throwable from isValid becomes a Failure result, which is then replaced
                    // with false, so a throwing banner counts as invalid instead of propagating; a
                    // null banner is invalid too.
                    try {
                        result = Boolean.valueOf(dirichletBannerAd.isValid());
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    Boolean bool = Boolean.FALSE;
                    if (result instanceof Failure) {
                        result = bool;
                    }
                    if (!((Boolean) result).booleanValue()) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
                return Boolean.valueOf(valid);
            case 2:
                bannerAdImpl.pendingShow = true;
                Function0 noArgFunction = bannerAdImpl.onLoadCallback;
                if (noArgFunction != null) {
                    noArgFunction.invoke();
                }
                return unit;
            case 3:
                bannerAdImpl.errorListener = null;
                return unit;
            case 4:
                // The loaded flag guards the teardown: the first call sets it and runs the rest,
                // and any later call returns Unit without touching anything.
                if (!bannerAdImpl.loaded) {
                    bannerAdImpl.loaded = true;
                    AdLoader2 adLoader2 = bannerAdImpl.core;
                    if (adLoader2 != null) {
                        // The local adLoader2 keeps the core reachable for the queued dispatch
                        // even though the field is nulled right after.
                        adLoader2.runOnMain(new AdDispatch(26, adLoader2, "\u5e7f\u544a\u5b9e\u4f8b\u5df2\u9500\u6bc1"));
                    }
                    bannerAdImpl.core = null;
                    bannerAdImpl.onLoadCallback = null;
                    bannerAdImpl.errorListener = null;
                    bannerAdImpl.resizeListener = null;
                    AdOwnerCheck adOwnerCheck = bannerAdImpl.ownerSession;
                    if (adOwnerCheck != null) {
                        // The status array and isOwnerClosed's return value are never read; each
                        // call's Throwable is swallowed so unregisterOwner still runs.
                        int[] status = new int[1];
                        try {
                            LiteAdsCore.ownerDestroy(adOwnerCheck.ownerId, status);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        try {
                            adOwnerCheck.isOwnerClosed();
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        LifecycleListenerRegistry.unregisterOwner(adOwnerCheck);
                    }
                }
                return unit;
            case 5:
                bannerAdImpl.onLoadCallback = null;
                return unit;
            case 6:
                View view2 = bannerAdImpl.bannerView;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                return unit;
            // Any action outside 0 to 6, including negatives, lands here and makes the banner view
            // visible.
            default:
                View view3 = bannerAdImpl.bannerView;
                if (view3 != null) {
                    view3.setVisibility(View.VISIBLE);
                }
                return unit;
        }
    }
}
