/*
 * Holds one of two teardown actions for a BannerAdImpl and runs it when invoked as a no-argument
 * Kotlin function; the kind given at construction picks the action. Kind 0 unhooks the banner view
 * from its layout listener, removes it from the container, empties the shared holder and destroys
 * the ad it held. Any other kind clears the pending-show flag and drops the owner's core loader if
 * that loader is the one in the holder. Both branches write fields on the owner, and the
 * Ref.ObjectRef is shared with whoever created the task.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BannerCleanupTask implements Function0 {
    public final int kind;
    public final BannerAdImpl owner;
    public final Ref.ObjectRef holder;

    public BannerCleanupTask(BannerAdImpl bannerAd, Ref.ObjectRef holder, int kind) {
        this.kind = kind;
        this.owner = bannerAd;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 runs the view teardown; every other value falls through to the default
        // branch.
        switch (this.kind) {
            case 0:
                View bannerView = this.owner.bannerView;
                View.OnLayoutChangeListener layoutListener = this.owner.layoutListener;
                if (layoutListener != null && bannerView != null) {
                    bannerView.removeOnLayoutChangeListener(layoutListener);
                }
                this.owner.layoutListener = null;
                if (bannerView != null) {
                    // A failure here is discarded, so the remaining teardown still runs.
                    try {
                        this.owner.container.removeView(bannerView);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
                this.owner.bannerView = null;
                // The holder is read and emptied before destroy is called, so a second run of this
                // task finds null and destroys nothing.
                Ref.ObjectRef adHolder = this.holder;
                DirichletBannerAd dirichletBannerAd = (DirichletBannerAd) adHolder.element;
                adHolder.element = null;
                // nativeBanner is cleared only while it is still the same instance, so a banner
                // installed after this task was created is left alone.
                if (this.owner.nativeBanner == dirichletBannerAd) {
                    this.owner.nativeBanner = null;
                }
                if (dirichletBannerAd != null) {
                    try {
                        dirichletBannerAd.destroy();
                        break;
                    } catch (Throwable e2) {
                        ResultKt.createFailure(e2);
                        break;
                    }
                }
                break;
            default:
                this.owner.pendingShow = false;
                AdLoader2 loader = this.owner.core;
                Object created = this.holder.element;
                if (created == null) {
                    // In this branch an empty holder throws an uninitialized-property exception
                    // instead of returning.
                    Intrinsics.throwUninitializedPropertyAccessException("created");
                    throw null;
                } else if (loader == ((AdLoader2) created)) {
                    this.owner.core = null;
                }
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
