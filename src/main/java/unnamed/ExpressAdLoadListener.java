/*
 * Receives the outcome of a native express feed ad request and reports it to the AdLoader2 held in
 * a shared Ref.ObjectRef, tagged with loaderRef. Errors and empty results are posted straight
 * back, while a loaded ad is wrapped in tasks and handed over through runOnMain. The holder must
 * already contain the loader when any callback arrives; otherwise each path throws the
 * uninitialized-property exception for "created".
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ExpressAdLoadListener implements DirichletAdNative.NativeExpressAdListener {
    public final Ref.ObjectRef holder;
    public final long loaderRef;
    public final CustomFeedAd feedAd;

    public ExpressAdLoadListener(Ref.ObjectRef holder, long loaderRef, CustomFeedAd feedAd) {
        this.holder = holder;
        this.loaderRef = loaderRef;
        this.feedAd = feedAd;
    }

    @Override
    public final void onError(int code, String message) {
        Object adLoader = this.holder.element;
        if (adLoader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2.postLoadResult((AdLoader2) adLoader, code, this.loaderRef);
    }

    @Override
    public final void onExpressFeedAdLoad(List<DirichletExpressFeedAd> list) {
        // A null or empty list gives a null ad, and from a longer list only the first ad is used.
        DirichletExpressFeedAd ad = list != null ? (DirichletExpressFeedAd) CollectionsKt.firstOrNull(list) : null;
        Ref.ObjectRef adHolder = this.holder;
        if (ad == null) {
            Object adLoader = adHolder.element;
            if (adLoader == null) {
                Intrinsics.throwUninitializedPropertyAccessException("created");
                throw null;
            }
            AdLoader2.postLoadResult((AdLoader2) adLoader, null, this.loaderRef);
            return;
        }
        DispatchTask6 action = new DispatchTask6(this, ad, 8);
        Object adLoader = adHolder.element;
        if (adLoader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2 loader = (AdLoader2) adLoader;
        long ref = this.loaderRef;
        // The same holder and ad go into the loaded task, and action is shared by that task and
        // the AdShowTask.
        ExpressAdLoadedTask loadedTask = new ExpressAdLoadedTask(ref, action, this.feedAd, adHolder, ad);
        loader.runOnMain(new AdShowTask(loader, ref, action, loadedTask, 2));
    }
}
