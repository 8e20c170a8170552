/*
 * Relays the render results of one express feed ad to the AdLoader2 held in the shared holder,
 * posting each through runOnMain tagged with the ad's request id. Closing posts an AdClosedTask. A
 * render failure, and a successful render with no view, post an AdShowTask with mode 1; a
 * successful render with a view posts one with mode 0 whose payload wraps that view. Show and
 * click callbacks are ignored.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import kotlin.jvm.internal.Intrinsics;

public final class ExpressFeedRenderListener implements DirichletExpressFeedAd.ExpressRenderListener {
    public final DirichletExpressFeedAd expressAd;
    public final Ref.ObjectRef holder;
    public final DispatchTask6 callback;
    public final CustomFeedAd renderContext;
    public final long requestId;

    @Override
    public final void onAdShow(View view) {
    }

    @Override
    public final void onAdClicked(View view) {
    }

    @Override
    public final void onAdClosed(View view) {
        // holder.element must be set before any callback arrives. Otherwise throwUninitialized
        // throws and the trailing throw null is never reached.
        Object created = this.holder.element;
        if (created == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2 adLoader = (AdLoader2) created;
        adLoader.runOnMain(new AdClosedTask(adLoader, this.requestId, 2));
    }

    @Override
    public final void onRenderFail(View view, DirichletExpressFeedAd ad, int code, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Object created = this.holder.element;
        if (created == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2 adLoader = (AdLoader2) created;
        // The SDK error code travels boxed as the task's payload, alongside the caller's callback.
        adLoader.runOnMain(new AdShowTask(adLoader, this.requestId, this.callback, Integer.valueOf(code), 1));
    }

    @Override
    public final void onRenderSuccess(View view) {
        DispatchTask6 callback = this.callback;
        long requestId = this.requestId;
        // A success without a view is posted like a failure, with mode 1, but with no error code.
        if (view == null) {
            Object created = this.holder.element;
            if (created == null) {
                Intrinsics.throwUninitializedPropertyAccessException("created");
                throw null;
            }
            AdLoader2 adLoader = (AdLoader2) created;
            adLoader.runOnMain(new AdShowTask(adLoader, requestId, callback, null, 1));
            return;
        }
        Object created = this.holder.element;
        if (created == null) {
            Intrinsics.throwUninitializedPropertyAccessException("created");
            throw null;
        }
        AdLoader2 adLoader = (AdLoader2) created;
        // Mode 4 of ActionClickListener, built from the render context, the ad and the rendered
        // view; it becomes the payload of the success task.
        ActionClickListener actionClickListener = new ActionClickListener(this.renderContext, this.expressAd, view, 4);
        adLoader.runOnMain(new AdShowTask(adLoader, requestId, callback, actionClickListener, 0));
    }

    /**
     * The holder may still be empty here; it is read only inside the callbacks.
     */
    public ExpressFeedRenderListener(long requestId, DispatchTask6 callback, CustomFeedAd renderContext, Ref.ObjectRef holder, DirichletExpressFeedAd expressAd) {
        this.holder = holder;
        this.requestId = requestId;
        this.callback = callback;
        this.renderContext = renderContext;
        this.expressAd = expressAd;
    }
}
