package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.os.Build;

/**
 * The tab bar's glass effect: the render nodes GlassTabBar records its backdrop, blur, bar, thumb
 * and items into, the edge shaders of the full tier, and what was last applied to them so that
 * steady frames re-record nothing. The debug switches CoreUtils.applyDebugFlags sets are static.
 */
public final class GlassState {
    // Skips the thumb's glass effect.
    public static boolean noThumbFx;
    // Skips the blur behind the glass.
    public static boolean noBlur;

    // The page content behind the bar, the quarter-resolution blur of it, the bar scaled back up
    // and a second scaled copy the thumb transforms on its own.
    public final RenderNode backdropNode = RenderNodes.createGlassRawNode();
    public final RenderNode blurNode = RenderNodes.createGlassMaterialNode();
    public final RenderNode barNode = GlassRenderNodes.createGlassBarNode();
    public final RenderNode blurCopyNode = GlassRenderNodes.createGlassThumbRawNode();
    public RenderNode thumbNode = GlassRenderNodes.createGlassThumbNode();
    public final RenderNode thumbBackdropNode = GlassRenderNodes.createGlassThumbSrcNode();
    public final RenderNode thumbOverlayNode = GlassRenderNodes.createGlassThumbMaterialNode();
    public RenderNode itemsNode = GlassRenderNodes.createGlassItemsNode();
    public RenderNode itemsThumbNode = GlassRenderNodes.createGlassItemsThumbNode();

    // The full tier refracts the thumb through the edge shader (API 33+); null otherwise.
    public final boolean useShader;
    public final RuntimeShader thumbShader;
    public final RuntimeShader itemsShader;
    // Thumb geometry last applied to the shaders: width, height, radius, band, amount, the
    // dispersion base, highlight and halo.
    public final float[] shaderParams = new float[8];
    public boolean shaderParamsValid;
    public float lastTintAlpha = -1.0f;

    public int width = -1;
    public int height = -1;
    public boolean itemsDirty = true;
    public RenderEffect blurEffect;
    public float blurRadiusX = -1.0f;
    public float blurRadiusY = -1.0f;
    public boolean fullResolutionApplied;
    public int recordCount;
    public boolean settled;
    public final int[] childLocation = new int[2];
    public final int[] selfLocation = new int[2];

    public GlassState(boolean useShader) {
        this.useShader = useShader;
        boolean shaders = useShader && Build.VERSION.SDK_INT >= 33;
        this.thumbShader = shaders ? ShaderEffects.createEdgeShader() : null;
        this.itemsShader = shaders ? ShaderEffects.createEdgeShader() : null;
    }
}
