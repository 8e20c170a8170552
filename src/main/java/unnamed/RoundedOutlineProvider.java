/*
 * Supplies a view outline whose shape depends on mode. Mode 0 reads clip state from a
 * RoundedClipView and rounds the top and bottom corners separately as the clip grows. Any other
 * mode rounds all four corners of a SwipeBackComponent by its radius scaled by progress. The
 * source is cast on every call, so mode must match the source's type.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final View source;
    public final int mode;

    public RoundedOutlineProvider(View source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    public final void getOutline(View view, Outline outline) {
        switch (this.mode) {
            case 0:
                RoundedClipView roundedView = (RoundedClipView) this.source;
                Path clipPath = roundedView.clipPath;
                int clipHeight = roundedView.clipRect.height();
                float clipHeightFloat = clipHeight;
                // Fraction of the way the clip height has grown from cardHeight toward the view
                // height, clamped to 0..1; with cardHeight 200, view height 1000 and clipHeight
                // 600 it is 400/800 = 0.5. The denominator is at least 1 to avoid dividing by
                // zero.
                float factor = Math.max(0.0f, Math.min(1.0f, (clipHeightFloat - roundedView.cardHeight) / Math.max(1.0f, view.getHeight() - roundedView.cardHeight)));
                // The gap between the view's bottom and the clip's bottom, raised to at least
                // fullRadius and capped at cardRadius.
                float pinRadius = Math.min(roundedView.cardRadius, Math.max(roundedView.fullRadius, view.getHeight() - clipHeight));
                float topRadius = LerpUtils.lerp(pinRadius, roundedView.cardRadius, factor, roundedView.cardRadius);
                // Bottom corners grow from 0 to pinRadius as factor goes from 0 to 1.
                float bottomRadius = pinRadius * factor;
                int width = view.getWidth();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // first four values are the top corners, the rest the bottom corners
                    for (int i = 0; i < 8; i++) {
                        roundedView.cornerRadii[i] = i < 4 ? topRadius : bottomRadius;
                    }
                    clipPath.rewind();
                    clipPath.addRoundRect(0.0f, 0.0f, width, clipHeightFloat, roundedView.cornerRadii, Path.Direction.CW);
                    outline.setPath(clipPath);
                } else {
                    // This branch passes a single radius for all corners, so the rectangle's
                    // height is extended by topRadius minus bottomRadius, rounded and never
                    // negative.
                    outline.setRoundRect(0, 0, width, Math.round(Math.max(0.0f, topRadius - bottomRadius)) + clipHeight, topRadius);
                }
                break;
            default:
                SwipeBackComponent swipeBackComponent = (SwipeBackComponent) this.source;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), swipeBackComponent.cornerRadius * swipeBackComponent.progressValue);
                break;
        }
    }
}
