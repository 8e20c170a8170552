/*
 * Draws, inside its own bounds, the video of a TextureView and its controls view, which are found
 * elsewhere in the hierarchy through cardKey and scaled to this view's width. Props set the
 * source, the card key, the viewport height and the crop inset; changing source or cardKey clears
 * the cached views. updateListeners picks one of three modes: attachListener on a GlassContainer
 * ancestor on API 26 and up, a pre-draw listener otherwise, or neither when inactive. When onDraw
 * finds no usable texture it marks the view unavailable, drops both listeners and emits an
 * unavailable event. That state lasts until source or cardKey changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.Collections;

public final class VideoOverlayView extends View implements NshComponent {
    /**
     * Used to emit the unavailable event.
     */
    public final NshComponentContext componentContext;
    /**
     * Registered on the ViewTreeObserver only in mode 3.
     */
    public final PreDrawHandler preDrawListener = new PreDrawHandler(this, 1);
    /**
     * Cached by the first successful lookup in onDraw; cleared on detach, on destroy and on key
     * changes.
     */
    public TextureView videoTexture;
    public View controlsView;
    /**
     * Added to a GlassContainer's listener list only in mode 2.
     */
    public final OverlayDamageListener attachListener = new OverlayDamageListener(this);
    /**
     * Host that currently holds attachListener, or null.
     */
    public GlassContainer windowHost;
    public boolean preDrawRegistered;
    /**
     * NaN means no viewport limit, and onDraw then uses the full view height.
     */
    public float viewportHeight = Float.NaN;
    /**
     * Pixels trimmed from the bottom of the clip; the clip never shrinks below the scaled media
     * height.
     */
    public float cropInset;
    public String source = "";
    public String cardKey = "";
    /**
     * Set by onDraw and kept until source or cardKey changes; while true, nothing is drawn and no
     * compositing is requested.
     */
    public boolean isUnavailable;
    /**
     * SurfaceTexture timestamp of the last frame drawn.
     */
    public long lastFrameTimestamp;

    public VideoOverlayView(Context context, NshComponentContext componentContext) {
        super(context);
        this.componentContext = componentContext;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public View view() {
        return this;
    }

    @Override
    public void setProp(String name, Object value) {
        if ("viewportHeight".equals(name)) {
            // Numbers are converted from dp to px; any other value resets the height to NaN,
            // meaning no limit.
            viewportHeight = value instanceof Number number
                    ? CommonUtils3.dpToPx(getContext(), number.floatValue())
                    : Float.NaN;
        } else if ("cropInset".equals(name)) {
            // A non-number resets the inset to 0, but a negative number passes through here,
            // unlike in setAnimatedNumber, which clamps at 0.
            cropInset = value instanceof Number number
                    ? CommonUtils3.dpToPx(getContext(), number.floatValue())
                    : 0;
        } else if ("source".equals(name) || "cardKey".equals(name)) {
            if ("source".equals(name)) {
                source = value instanceof String s ? s : "";
            } else {
                cardKey = value instanceof String s ? s : "";
            }
            // New keys may name another card, so the cached views and the unavailable flag reset
            // and the listener mode is recomputed.
            videoTexture = null;
            controlsView = null;
            isUnavailable = false;
            updateListeners();
        } else {
            // Unknown props return without invalidating.
            return;
        }
        invalidate();
    }

    @Override
    public void setAnimatedNumber(String name, double value) {
        // NaN and infinities are ignored, so an animated value cannot clear viewportHeight the way
        // a non-number prop can.
        if (!Double.isFinite(value)) {
            return;
        }
        if ("viewportHeight".equals(name)) {
            viewportHeight = CommonUtils3.dpToPx(getContext(), (float) value);
        } else if ("cropInset".equals(name)) {
            cropInset = Math.max(0, CommonUtils3.dpToPx(getContext(), (float) value));
        } else {
            return;
        }
        invalidate();
    }

    @Override
    public boolean requiresWindowCompositing() {
        // Compositing stays requested until onDraw finds the texture unusable.
        return !isUnavailable;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching may make mode 2 or mode 3 possible.
        updateListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unhooks both listeners and drops the cached views of the other subtree.
        detachListeners();
        videoTexture = null;
        controlsView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void destroy() {
        detachListeners();
        videoTexture = null;
        controlsView = null;
    }

    public void detachListeners() {
        if (windowHost != null) {
            windowHost.listeners.remove(attachListener);
            windowHost = null;
        }
        if (preDrawRegistered) {
            var observer = getViewTreeObserver();
            // A ViewTreeObserver that is not alive throws on removal, hence the check; the flag
            // clears either way.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            preDrawRegistered = false;
        }
    }

    public void updateListeners() {
        GlassContainer host = null;
        // Hosting needs API 26 and up and attachment; the cached host is reused, otherwise the
        // nearest GlassContainer ancestor is searched for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isAttachedToWindow()) {
            host = windowHost;
            if (host == null) {
                for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof GlassContainer) {
                        host = (GlassContainer) parent;
                        break;
                    }
                }
            }
        }
        // Mode 1 is inactive (detached, unavailable, or a key is empty), mode 2 has a
        // GlassContainer host, and mode 3 is the pre-draw fallback; an attached view on API 25
        // with both keys set gets 3.
        int mode = isAttachedToWindow() && !isUnavailable && !source.isEmpty()
                && !cardKey.isEmpty()
                ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && host != null
                ? 2 : 3)
                : 1;
        // Mode 2 drops the pre-draw hook and moves attachListener only when the host changed; the
        // contains check stops a double add.
        if (mode == 2) {
            if (preDrawRegistered) {
                var observer = getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(preDrawListener);
                }
                preDrawRegistered = false;
            }
            if (windowHost != host) {
                if (windowHost != null) {
                    windowHost.listeners.remove(attachListener);
                }
                windowHost = host;
                if (!host.listeners.contains(attachListener)) {
                    host.listeners.add(attachListener);
                }
            }
            return;
        }
        // Modes 1 and 3 both leave any GlassContainer.
        if (windowHost != null) {
            windowHost.listeners.remove(attachListener);
            windowHost = null;
        }
        if (mode == 3) {
            // If the observer is not alive the flag stays false, so a later updateListeners call
            // tries again.
            if (!preDrawRegistered) {
                var observer = getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(preDrawListener);
                    preDrawRegistered = true;
                }
            }
        } else if (preDrawRegistered) {
            var observer = getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(preDrawListener);
                }
            preDrawRegistered = false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (source.isEmpty() || cardKey.isEmpty() || isUnavailable) {
            return;
        }
        if (videoTexture == null) {
            // The parent of the shared view's parent is the group searched for both the controls
            // and the texture.
            View hiddenView = MiniAppVisibilityComponent.findSharedView(this, cardKey);
            if (hiddenView != null) {
                ViewParent parent = hiddenView.getParent();
                if (parent != null && parent.getParent() instanceof ViewGroup group) {
                    // The controls child is matched by the resource id in its accessibility node
                    // info, which is recycled as soon as it is read.
                    String controlsId = "feed.video-controls." + cardKey;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        var info = child.createAccessibilityNodeInfo();
                        boolean match = controlsId.equals(info.getViewIdResourceName());
                        info.recycle();
                        if (match) {
                            controlsView = child;
                            break;
                        }
                    }
                    videoTexture = findTextureView(group);
                }
            }
        }
        // TextureView content draws only on a hardware canvas, and a texture that is unavailable
        // or zero-sized has nothing to copy. Any of these cases marks the view unavailable and
        // emits 'unavailable' with an empty map.
        if (!canvas.isHardwareAccelerated() || videoTexture == null || !videoTexture.isAvailable()
                || videoTexture.getWidth() == 0 || videoTexture.getHeight() == 0) {
            isUnavailable = true;
            updateListeners();
            componentContext.emit("unavailable", Collections.emptyMap());
            return;
        }
        // Width-fit scale: a 1080x1920 texture in a 540 px wide view gives a scale of 0.5 and a
        // scaledHeight of 960.
        float scale = getWidth() / (float) videoTexture.getWidth();
        float scaledHeight = videoTexture.getHeight() * scale;
        float visibleHeight = Float.isNaN(viewportHeight) ? getHeight() : Math.min(viewportHeight, getHeight());
        // The width is known to be positive here, so this equals scaledHeight.
        float scaledMediaHeight = videoTexture.getWidth() > 0
                ? videoTexture.getHeight() * (getWidth() / (float) videoTexture.getWidth())
                : getHeight();
        float controlsFloorHeight = Float.isNaN(viewportHeight) ? getHeight() : Math.min(viewportHeight, getHeight());
        // The clip keeps the larger of the media height and the view height minus cropInset,
        // capped at the visible height; a view of 1200 with an inset of 100, media of 960 and no
        // viewport gives min(1200, max(960, 1100)) = 1100.
        float clipHeight = Math.min(controlsFloorHeight, Math.max(scaledMediaHeight, getHeight() - cropInset));
        // The scale grows when needed so the texture covers the clip; with the numbers above, 1100
        // / 1920 ≈ 0.573 beats 0.5.
        float fillScale = Math.max(scale, clipHeight / videoTexture.getHeight());
        int videoState = canvas.save();
        canvas.clipRect(0, 0, getWidth(), clipHeight);
        // Centers the scaled texture inside the clip; there the x offset is (540 - 618.75) / 2 ≈
        // -39 px, cropping both sides.
        canvas.translate((getWidth() - videoTexture.getWidth() * fillScale) / 2f,
                (clipHeight - videoTexture.getHeight() * fillScale) / 2f);
        canvas.scale(fillScale, fillScale);
        videoTexture.draw(canvas);
        canvas.restoreToCount(videoState);
        var surfaceTexture = videoTexture.getSurfaceTexture();
        if (surfaceTexture != null) {
            lastFrameTimestamp = surfaceTexture.getTimestamp();
        }
        // Controls are drawn only when they are visible and sized, the viewport cuts into the
        // view, and the view is taller than the width-fit media.
        if (controlsView == null || controlsView.getVisibility() != View.VISIBLE
                || controlsView.getWidth() <= 0 || controlsView.getHeight() <= 0
                || visibleHeight >= getHeight()
                || getHeight() <= scaledHeight) {
            return;
        }
        // Controls fade in as the viewport shrinks, with alpha = min(1, hidden height / (view
        // height - media height)) * 255; a view of 1200, a viewport of 1080 and media of 960 give
        // round(120 / 240 * 255) = 128.
        int controlsAlpha = Math.round(Math.min(1, (getHeight() - visibleHeight)
                / (getHeight() - scaledHeight)) * 255);
        if (controlsAlpha <= 0) {
            return;
        }
        // scaleY holds the top offset, so the width-scaled controls end exactly at clipHeight.
        float scaleX = getWidth() / (float) controlsView.getWidth();
        float scaleY = clipHeight - controlsView.getHeight() * scaleX;
        // Opaque controls need only a plain save; partial alpha uses an offscreen layer limited to
        // the controls' strip.
        int state = controlsAlpha >= 255
                ? canvas.save()
                : canvas.saveLayerAlpha(0, Math.max(0, scaleY), getWidth(), clipHeight, controlsAlpha);
        canvas.translate(0, scaleY);
        canvas.scale(scaleX, scaleX);
        controlsView.draw(canvas);
        canvas.restoreToCount(state);
    }

    /**
     * Depth-first in pre-order: returns the candidate itself if it is a TextureView, else the
     * first one found among its children in index order, or else null.
     */
    public static TextureView findTextureView(View candidate) {
        if (candidate instanceof TextureView textureView) {
            return textureView;
        }
        if (candidate instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView textureView = findTextureView(group.getChildAt(i));
                if (textureView != null) {
                    return textureView;
                }
            }
        }
        return null;
    }
}
