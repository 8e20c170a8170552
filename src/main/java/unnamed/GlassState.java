package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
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
        boolean shaders = useShader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        this.thumbShader = shaders ? ShaderEffects.createEdgeShader() : null;
        this.itemsShader = shaders ? ShaderEffects.createEdgeShader() : null;
    }

    // The bar's outline, reused by updateBar.
    private final Path barPath = new Path();
    private final Paint tintPaint = new Paint(1);

    /**
     * Scales a node about (pivotX, pivotY) and shifts it by offsetX. The pivot and offset are in
     * bar coordinates; originX/originY is where the node holding this one sits, so both are moved
     * into that node's coordinates.
     */
    public static void transformNode(RenderNode node, float pivotX, float pivotY, float scaleX, float scaleY, float offsetX, float originX, float originY) {
        GlassRenderNodes.setPivotX(node, pivotX - originX);
        GlassRenderNodes.setPivotY(node, pivotY - originY);
        GlassRenderNodes.scaleX(node, scaleX);
        GlassRenderNodes.scaleY(node, scaleY);
        GlassRenderNodes.translateX(node, offsetX - originX);
        GlassRenderNodes.translateY(node, -originY);
    }

    /**
     * Records the glass material the thumb carries: the scaled-up blur cut to the bar's rounded
     * outline, under the bar's tint. Only this changes on frames where the size stays the same.
     */
    public void updateBar(RectF bar, float radius, int tintColor) {
        RenderNodes.setNodePosition(thumbOverlayNode, width, height);
        barPath.rewind();
        barPath.addRoundRect(bar, radius, radius, Path.Direction.CW);
        tintPaint.setColor(tintColor);
        RecordingCanvas canvas = thumbOverlayNode.beginRecording();
        try {
            GlassRenderNodes.clipToPath(canvas, barPath);
            canvas.drawRenderNode(blurCopyNode);
            canvas.drawRect(bar, tintPaint);
        } finally {
            thumbOverlayNode.endRecording();
        }
    }

    /** Debug switch "stripes": diagonal stripes over a recorded backdrop show when it was re-recorded. */
    public static void drawDebugOverlay(RecordingCanvas canvas, int width, int height) {
        Paint paint = new Paint(1);
        // Half-transparent magenta, one 8 px stripe every 32 px.
        paint.setColor(0x80FF00FF);
        paint.setStrokeWidth(8.0f);
        for (int x = -height; x < width; x += 32) {
            canvas.drawLine(x, height, x + height, 0, paint);
        }
    }

    /**
     * Once the shader thumb is idle, draws the glass chain once in a 64x64 box, nearly transparent,
     * with the values of a fully stretched thumb, so the blur and edge shader pipelines exist
     * before the first press needs them. Marks the state settled either way.
     */
    public void prewarm(Canvas canvas, float blurRadius, float band, float amount, float rim, float shadowRadius, float halo) {
        settled = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !useShader) {
            return;
        }
        RenderNode content = RenderNodes.createGlassWarmContentNode();
        GlassRenderNodes.setBounds64(content);
        Paint paint = new Paint(1);
        paint.setColor(0xFF000000);
        RecordingCanvas recording = content.beginRecording();
        GlassRenderNodes.fillBackground(recording);
        GlassRenderNodes.drawLeftBar(recording, paint);
        GlassRenderNodes.drawRightBar(recording, paint);
        content.endRecording();
        RenderNode blur = RenderNodes.createGlassWarmBlurNode();
        GlassRenderNodes.setBounds64(blur);
        MediaCompat.setRenderEffect(blur, MediaCompat.createBlurEffect(blurRadius, blurRadius));
        blur.beginRecording().drawRenderNode(content);
        blur.endRecording();
        RuntimeShader shader = ShaderEffects.createEdgeShader();
        ShaderEffects.setRect(shader, 0.0f, 0.0f, 64.0f, 64.0f);
        ShaderEffects.setRadius(shader, 32.0f);
        ShaderEffects.setBand(shader, band);
        ShaderEffects.setAmount(shader, amount);
        ShaderEffects.setDepthEffect(shader);
        ShaderEffects.setRim(shader, Math.max(rim, 0.5f));
        ShaderEffects.setShadowRadius(shader, shadowRadius);
        ShaderEffects.setShadowAlpha(shader, 1.0f);
        ShaderEffects.setHalo(shader, Math.max(halo, 0f));
        ShaderEffects.setLimit(shader, 64.0f, 64.0f);
        RenderNode thumb = RenderNodes.createGlassWarmThumbNode();
        GlassRenderNodes.setBounds64(thumb);
        MediaCompat.setRenderEffect(thumb, ShaderEffects.createContentEffect(shader));
        thumb.beginRecording().drawRenderNode(blur);
        thumb.endRecording();
        RenderNode items = RenderNodes.createGlassWarmItemsNode();
        GlassRenderNodes.setBounds64(items);
        // Alpha 1/255: drawn by the GPU, not visible.
        items.setAlpha(1.0f / 255.0f);
        items.beginRecording().drawRenderNode(thumb);
        items.endRecording();
        canvas.drawRenderNode(items);
    }
}
