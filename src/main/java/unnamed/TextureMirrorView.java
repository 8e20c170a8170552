/*
 * View that mirrors another view's TextureView by drawing it into its own canvas while animating
 * from the source's on-screen rectangle to its own bounds. Views with a marker join a weak static
 * set. A view whose source matches that marker binds lazily on draw, finding the TextureView two
 * parents above an anchor and hooking a pre-draw listener on it. travel blends position, clip,
 * scale and optional rotation from the source (0) to this view (1). A failed bind emits
 * unavailable, and each content aspect change emits ready.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class TextureMirrorView extends View implements NshComponent {
    /**
     * Weakly keyed, so views that become unreachable drop out without explicit removal.
     */
    public static final Set<TextureMirrorView> instances = Collections.newSetFromMap(new WeakHashMap<>());

    public final NshComponentContext componentContext;
    public String marker = "";
    public String source = "";
    public String feedKey = "";
    /**
     * Once true, onDraw draws nothing, and no method here resets it.
     */
    public boolean unavailable;
    public final Matrix matrix = new Matrix();
    public final RectF bounds = new RectF();
    public final int[] sourceLocation = new int[2];
    public final int[] selfLocation = new int[2];
    public TextureMirrorView sourceView;
    public TextureView textureView;
    public float travelFraction;
    public float visibleFraction = 1f;
    /**
     * Starts at 0, so the first draw whose aspect exceeds 0.001 emits ready.
     */
    public float aspectRatio;
    public long frameTime = -1L;
    public ViewTreeObserver preDrawObserver;
    public final MirrorPreDrawListener preDrawListener = new MirrorPreDrawListener(this, 0);

    public TextureMirrorView(Context context, NshComponentContext componentContext) {
        super(context);
        this.componentContext = componentContext;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final View view() {
        return this;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void onDetachedFromWindow() {
        // Listeners are removed only while the observer is alive, because a dead ViewTreeObserver
        // throws on removal.
        if (preDrawObserver != null && preDrawObserver.isAlive()) {
            preDrawObserver.removeOnPreDrawListener(preDrawListener);
        }
        // Clearing the cached binding makes the next attach and draw search again.
        preDrawObserver = null;
        textureView = null;
        sourceView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (source.isEmpty() || unavailable) {
            return;
        }
        // A TextureView can only be drawn on a hardware-accelerated canvas, so a software canvas
        // counts as a failed bind.
        if (!canvas.isHardwareAccelerated() || !bindTexture()) {
            failToBind();
            return;
        }
        // No SurfaceTexture yet also counts as a failure, and that failure is permanent through
        // unavailable.
        if (!textureView.isAvailable()) {
            failToBind();
            return;
        }
        float textureWidth = textureView.getWidth();
        float textureHeight = textureView.getHeight();
        bounds.set(0f, 0f, textureWidth, textureHeight);
        // Maps the texture rectangle through its transform. For example, 1080x1920 under a 0.5
        // x-scale becomes 540x1920.
        textureView.getTransform(matrix).mapRect(bounds);
        if (bounds.isEmpty()) {
            return;
        }
        // For example, 1920x1080 bounds give an aspect of 1.778. ready fires only when this
        // differs from the last value by more than 0.001.
        float contentAR = bounds.width() / bounds.height();
        if (Math.abs(aspectRatio - contentAR) > 0.001f) {
            aspectRatio = contentAR;
            componentContext.emit("ready", Collections.singletonMap("aspect", contentAR));
        }
        sourceView.getLocationOnScreen(sourceLocation);
        getLocationOnScreen(selfLocation);
        float sourceWidth = sourceView.getWidth();
        float sourceHeight = sourceView.getHeight();
        float scaledHeight = visibleFraction * sourceHeight;
        // Landscape content in a portrait view rotates by up to 90 degrees, so the target width
        // and height swap.
        boolean rotate = contentAR > 1
                && getHeight() > getWidth();
        float targetWidth = rotate ? getHeight() : getWidth();
        float targetHeight = rotate ? getWidth() : getHeight();
        // Clip half-extents blend from the source size to the target size. With source width 400,
        // target width 1000 and travel 0.5: (400 + 600*0.5) / 2 = 350.
        float clipWidth = (sourceWidth + (targetWidth - sourceWidth) * travelFraction) / 2f;
        float clipHeight = (scaledHeight + (targetHeight - scaledHeight) * travelFraction) / 2f;
        // baseScale covers the source and targetScale fits the target. For example, a 400x300
        // source with aspect 1.778 gives max(400, 533.3) = 533.3.
        float baseScale = Math.max(sourceWidth, sourceHeight * contentAR);
        float targetScale = Math.min(targetWidth, targetHeight * contentAR);
        float scale = baseScale + (targetScale - baseScale) * travelFraction;
        int save = canvas.save();
        // The start center uses scaledHeight, so only the visible part of the source is centred.
        float fromCenterX = (sourceLocation[0] - selfLocation[0]) + sourceWidth / 2.0f;
        float fromCenterY = (sourceLocation[1] - selfLocation[1]) + scaledHeight / 2.0f;
        float toCenterX = getWidth() / 2.0f;
        float toCenterY = getHeight() / 2.0f;
        canvas.translate(
                fromCenterX + (toCenterX - fromCenterX) * travelFraction,
                fromCenterY + (toCenterY - fromCenterY) * travelFraction);
        if (rotate) {
            canvas.rotate(90f * travelFraction);
        }
        canvas.clipRect(-clipWidth, -clipHeight, clipWidth, clipHeight);
        // At travel 0 the content shifts down by half the hidden height. For example, height 300
        // and visibleFraction 0.6 give (300 - 180) / 2 = 60, shrinking to 0 at travel 1.
        canvas.translate(0f, (sourceHeight - scaledHeight) / 2 * (1 - travelFraction));
        // Scales the content width to scale, then centres the content on the origin before
        // drawing.
        float scaleFactor = scale / bounds.width();
        canvas.scale(scaleFactor, scaleFactor);
        canvas.translate(-bounds.centerX(), -bounds.centerY());
        textureView.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public final void setProp(String key, Object value) {
        switch (key) {
            case "source":
                // A new source drops the binding so the next draw searches again. A non-String
                // value is treated as empty and stops drawing.
                source = value instanceof String ? (String) value : "";
                if (preDrawObserver != null && preDrawObserver.isAlive()) {
                    preDrawObserver.removeOnPreDrawListener(preDrawListener);
                }
                preDrawObserver = null;
                textureView = null;
                sourceView = null;
                break;
            case "feedKey":
                feedKey = value instanceof String ? (String) value : "";
                break;
            case "marker":
                marker = value instanceof String ? (String) value : "";
                instances.add(this);
                break;
            case "travel":
                // Non-numeric values keep the old number but still trigger invalidate.
                if (value instanceof Number) {
                    travelFraction = ((Number) value).floatValue();
                }
                break;
            case "visibleFraction":
                if (value instanceof Number) {
                    visibleFraction = ((Number) value).floatValue();
                }
                break;
            default:
                // Unknown keys return before invalidate, so they cause no redraw.
                return;
        }
        invalidate();
    }

    @Override
    public final void setAnimatedNumber(String key, double value) {
        // Only travel is animated. NaN or infinite values are skipped without a redraw.
        if ("travel".equals(key) && Double.isFinite(value)) {
            travelFraction = (float) value;
            invalidate();
        }
    }

    private boolean bindTexture() {
        if (textureView == null) {
            // Takes the first attached view whose marker equals source. WeakHashMap iteration
            // order is unspecified, so when markers repeat the pick is arbitrary.
            for (TextureMirrorView candidate : instances) {
                if (!source.equals(candidate.marker) || !candidate.isAttachedToWindow()) {
                    continue;
                }
                sourceView = candidate;
                break;
            }
            if (sourceView == null) {
                return false;
            }
            // The TextureView is searched from the anchor's grandparent, so the anchor needs two
            // View ancestors.
            View anchor = feedKey.isEmpty()
                    ? sourceView
                    : MiniAppVisibilityComponent.findSharedView(sourceView, feedKey);
            if (anchor == null || !(anchor.getParent() instanceof View) || !(anchor.getParent().getParent() instanceof View)) {
                return false;
            }
            textureView = VideoOverlayView.findTextureView((View) anchor.getParent().getParent());
            if (textureView == null) {
                return false;
            }
            // The observer is kept so that the same instance can have the listener removed later.
            preDrawObserver = textureView.getViewTreeObserver();
            preDrawObserver.addOnPreDrawListener(preDrawListener);
        }
        return true;
    }

    private void failToBind() {
        // Emitted once per instance, because onDraw returns early after this.
        unavailable = true;
        componentContext.emit("unavailable", Collections.emptyMap());
    }
}
