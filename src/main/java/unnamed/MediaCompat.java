/*
 * Static wrappers that route PlaybackMetrics.Builder, RenderEffect, RenderNode and View effect
 * calls through one place. These platform APIs exist only from API level 31, so every call must
 * sit behind an SDK version check.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.media.metrics.PlaybackMetrics;
import android.view.View;

public abstract class MediaCompat {
    public static void applyAudioUnderrunCount(PlaybackMetrics.Builder builder, int m) {
        builder.setAudioUnderrunCount(m);
    }

    public static void applyDrmType(PlaybackMetrics.Builder builder, int m) {
        builder.setDrmType(m);
    }

    public static PlaybackMetrics.Builder applyPlayerName(PlaybackMetrics.Builder builder) {
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        return builder.setPlayerVersion("1.11.1");
    }

    /**
     * Passing null removes any effect from the node.
     */
    public static void clearRenderEffect(RenderNode renderNode) {
        renderNode.setRenderEffect(null);
    }

    public static void clearViewRenderEffect(View view) {
        view.setRenderEffect(null);
    }

    /**
     * SRC_OVER draws the source on top of the destination.
     */
    public static RenderEffect createBlendModeEffect(RenderEffect destination, RenderEffect source) {
        return RenderEffect.createBlendModeEffect(destination, source, BlendMode.SRC_OVER);
    }

    /**
     * CLAMP repeats edge pixels beyond the bounds, while the DECAL variants below treat everything
     * outside as transparent.
     */
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    public static RenderEffect createBlurEffectWithInput(float radiusX, float radiusY, RenderEffect renderEffect) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, renderEffect, Shader.TileMode.DECAL);
    }

    public static RenderEffect createDecalBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.DECAL);
    }

    /**
     * A zero offset gives an effect that leaves content where it is.
     */
    public static RenderEffect createOffsetEffect() {
        return RenderEffect.createOffsetEffect(0.0f, 0.0f);
    }

    public static void setRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }
}
