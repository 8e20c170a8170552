package com.tapsdk.tapad.internal.runtime.view;

import android.animation.ValueAnimator;

/**
 * The ad renderer's canvas, which applies each frame of a named animation
 * (unnamed.AnimationUpdateHandler kind 0).
 */
public interface CanvasView {
    void a(String name, ValueAnimator animator);
}
