/*
 * Adds and removes child views on a FrameLayout from any thread. On the main looper the change is
 * applied at once. On any other thread it is launched as a coroutine in a scope the adapter
 * creates for itself. The kind field is checked in every method, but each switch branch runs the
 * same statements, so no value of kind changes the outcome.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Looper;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import android.view.View;
import android.widget.FrameLayout;
import kotlin.jvm.internal.Intrinsics;

public final class ContainerViewAdapter implements ViewAdder {
    public final int kind;
    public final FrameLayout containerView;
    /**
     * Comes from ThemisSdkUtils.createMainScope() and is created once per adapter. Every
     * off-main-thread add or remove is launched in it.
     */
    public final CoroutineScope scope;

    public ContainerViewAdapter(FrameLayout frameLayout, int kind) {
        this.kind = kind;
        // Both branches reject a null container, reporting it under the name mContainView, and
        // both build a new scope, whatever kind is.
        switch (kind) {
            case 1:
                Intrinsics.checkNotNullParameter(frameLayout, "mContainView");
                this.containerView = frameLayout;
                this.scope = ThemisSdkUtils.createMainScope();
                return;
            default:
                Intrinsics.checkNotNullParameter(frameLayout, "mContainView");
                this.containerView = frameLayout;
                this.scope = ThemisSdkUtils.createMainScope();
                return;
        }
    }

    // Views are changed directly on the main thread, otherwise the change is posted through the scope.
    @Override // unnamed.ViewAdder
    public void addView(View view) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                // Comparing the main looper with myLooper() tells whether the caller is on the UI
                // thread. A thread with no looper gets null from myLooper(), so it takes the
                // coroutine path.
                if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                    this.containerView.addView(view);
                } else {
                    // The launch returns at once, so the view can be attached after addView has
                    // already returned. Callers off the main thread must not assume the view is in
                    // the container yet.
                    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ViewAttachContinuation(this, view, null, 0));
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(view, "view");
                if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                    this.containerView.addView(view);
                } else {
                    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ViewAttachContinuation(this, view, null, 0));
                }
                return;
        }
    }

    @Override // unnamed.ViewAdder
    public void removeView(View view) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                    this.containerView.removeView(view);
                } else {
                    // The only difference from the launch in addView is the final constructor
                    // argument, 1 instead of 0.
                    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ViewAttachContinuation(this, view, null, 1));
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(view, "view");
                if (Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                    this.containerView.removeView(view);
                } else {
                    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ViewAttachContinuation(this, view, null, 1));
                }
                return;
        }
    }
}
