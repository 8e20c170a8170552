/*
 * Registers a window-insets animation callback on the view. When an animation that includes the
 * input method is prepared, the callback stores the animation's duration on the view, clamped at
 * zero. It then passes the interpolator and that duration to the mounter. Insets pass through
 * onProgress unchanged.
 */
package com.melritec.nsh;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import java.util.List;

/**
 * The only part of keyboard motion Android will not surrender through inset polling.
 */
final class KeyboardAnimation {
    public static void install(NshView view, Mounter mounter) {
        // With DISPATCH_MODE_CONTINUE_ON_SUBTREE, the view's children still receive the animation
        // callbacks.
        view.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            @Override public void onPrepare(WindowInsetsAnimation animation) {
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0) return;
                view.keyboardDuration = Math.max(0, animation.getDurationMillis());
                mounter.keyboardMotion(animation.getInterpolator(), view.keyboardDuration);
            }

            @Override public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> running) {
                return insets;
            }
        });
    }

    private KeyboardAnimation() {}
}
