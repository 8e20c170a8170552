/*
 * Builds the system back callback for a view. From API 34 it returns an animated callback, and
 * below that a plain callback that calls handleBack. Each gesture goes either to a view's own
 * driver, when the view offers one and it accepts the start, or to a swipeable back stack, or to
 * no live animation at all. Only invoke falls back to handleBack.
 */
package com.melritec.nsh;

import android.os.Build;
import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

/**
 * System back callbacks. From API 34 an {@link OnBackAnimationCallback}: an
 * {@link NshBackView} drives the system swipe itself through its own driver,
 * otherwise a stack that can swipe shows the back drag live. Below that, a
 * plain callback that handles back.
 */
final class BackCallbacks {

    public static Object create(NshView view, Mounter mounter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new Animated(view, mounter);
        }
        return (OnBackInvokedCallback) view::handleBack;
    }

    private BackCallbacks() {
    }

    public static final class Animated implements OnBackAnimationCallback {

        private final NshView view;
        private final Mounter mounter;
        private NshBackView.SystemDriver driver;
        private StackBox stack;

        public Animated(NshView view, Mounter mounter) {
            this.view = view;
            this.mounter = mounter;
        }

        @Override
        public void onBackCancelled() {
            // A cancel with a driver ends the driver only; otherwise the stack's live drag is
            // cancelled and forgotten.
            var d = driver;
            if (d != null) {
                driver = null;
                d.cancel();
                return;
            }
            var box = stack;
            if (box != null) {
                box.backCancelled();
            }
            stack = null;
        }

        @Override
        public void onBackInvoked() {
            var d = driver;
            if (d != null) {
                driver = null;
                d.invoke();
                return;
            }
            stack = null;
            view.handleBack();
        }

        @Override
        public void onBackProgressed(BackEvent event) {
            var d = driver;
            if (d != null) {
                d.progress(event.getProgress());
                return;
            }
            var box = stack;
            if (box != null) {
                box.backProgressed(event.getProgress());
            }
        }

        @Override
        public void onBackStarted(BackEvent event) {
            // A driver left over from an earlier gesture is cancelled before a new one starts.
            var stale = driver;
            if (stale != null) {
                driver = null;
                stale.cancel();
            }
            var d = view instanceof NshBackView nbv ? nbv.systemBackDriver() : null;
            // The driver is used only if it accepts the gesture at its touch point and edge.
            if (d != null && d.start(event.getTouchX(), event.getTouchY(), event.getSwipeEdge())) {
                driver = d;
                stack = null;
                return;
            }
            var box = mounter.wantsBack() ? mounter.backStack() : null;
            // A stack drags live only when back is wanted, no modal is shown, nothing listens to
            // back itself and the stack can swipe.
            this.stack = box != null && !mounter.hasShownModal() && !mounter.listensToBack() && box.canSwipe() ? box : null;
            if (stack != null) {
                stack.backStarted();
            }
        }

    }

}
