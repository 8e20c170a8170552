package unnamed;

import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;

/** RenderEffect calls (API 31) of the nsh effect layers, kept apart from their API checks. */
public final class CompatUtils {
    private CompatUtils() { }

    public static void clearViewRenderEffect(View view) {
        view.setRenderEffect(null);
    }

    /** Edges fade out (DECAL), as a CSS blur does. */
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.DECAL);
    }

    public static RenderEffect createInputBlurEffect(float radiusX, float radiusY, RenderEffect input) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, input, Shader.TileMode.DECAL);
    }

    /** The view's own content, unchanged: an effect to draw a shadow under. */
    public static RenderEffect makeOffsetEffect() {
        return RenderEffect.createOffsetEffect(0f, 0f);
    }

    /** source over destination. */
    public static RenderEffect makeBlendModeEffect(RenderEffect destination, RenderEffect source) {
        return RenderEffect.createBlendModeEffect(destination, source, BlendMode.SRC_OVER);
    }
}
