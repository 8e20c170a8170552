/*
 * Feeds each animator frame to ScrollBox.ZScroll together with the start and end x, y and scale
 * fixed at construction. Kind 0 calls onZoomInUpdate and any other kind onZoomOutUpdate, both
 * getting the same six values and the ValueAnimator.
 */
package com.melritec.nsh;

import android.animation.ValueAnimator;

public final class ZScrollAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    // Selects which call onAnimationUpdate() makes.
    public final int kind;
    public final ScrollBox.ZScroll scroll;
    public final float startX;
    public final float startY;
    public final float startScale;
    public final float endX;
    public final float endY;
    public final float endScale;

    /**
     * Arguments run start x, y, scale, then end x, y, scale, then kind; swapping the two triples
     * swaps the values each update method receives as start and end.
     */
    public ZScrollAnimationListener(ScrollBox.ZScroll zScroll, float f, float f2, float f3, float f4, float f5, float f6, int i) {
        this.kind = i;
        this.scroll = zScroll;
        this.startX = f;
        this.startY = f2;
        this.startScale = f3;
        this.endX = f4;
        this.endY = f5;
        this.endScale = f6;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                ScrollBox.ZScroll.onZoomInUpdate(this.scroll, this.startX, this.startY, this.startScale, this.endX, this.endY, this.endScale, valueAnimator);
                return;
            default:
                ScrollBox.ZScroll.onZoomOutUpdate(this.scroll, this.startX, this.startY, this.startScale, this.endX, this.endY, this.endScale, valueAnimator);
                return;
        }
    }
}
