/*
 * Keeps overlays on top of a FrameLayout container and undoes them on release. showOverlay picks a
 * container child by its LayoutParams and starts an OverlayGuard for it. showBitmapOverlay drops
 * any guard and installs an OverlayState built on the bitmap. setCurrentOverlay tears down the
 * previous state and registers the new one as a listener on attributionSlots. savedVisibilities
 * holds each hidden view's visibility from before it was first hidden, and release restores them
 * once; after release both show methods return false.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 管理 container 顶层 overlay 的展示与收回。
 * <p>
 * {@link #release()} 时还原被隐藏视图的可见性，并回收由本类持有的 bitmap。
 */
public final class OverlayManager {
    public final FrameLayout container;
    public final ProviderAttributionSlots attributionSlots;
    /**
     * Keyed by identity, not equals; a view's entry is written only if absent, so repeated hides
     * keep its first visibility.
     */
    public final IdentityHashMap<View, Integer> savedVisibilities = new IdentityHashMap<View, Integer>();
    public boolean released;
    public OverlayState currentOverlay;
    public OverlayGuard overlayGuard;

    public OverlayManager(FrameLayout container, ProviderAttributionSlots attributionSlots) {
        this.container = container;
        // A null argument gets a fresh ProviderAttributionSlots, so attributionSlots is never
        // null.
        this.attributionSlots = attributionSlots == null ? new ProviderAttributionSlots() : attributionSlots;
    }

    /**
     * 在 container 的直接子项中找到 LayoutParams 为同一对象或各项取值相同的最后一个视图，
     * 并为其启动新的 {@link OverlayGuard}。若当前 overlay 已接管某个 slot，则先隐藏该视图。
     */
    public final boolean showOverlay(FrameLayout.LayoutParams params) {
        if (released || params == null) return false;

        // Locate the last child view whose LayoutParams is either the same
        // object as the caller supplied or shares identical layout parameters.
        View target = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Skip direct children that are attribution slot containers.
            if (child instanceof ViewGroup && attributionSlots.contains((ViewGroup) child)) continue;
            ViewGroup.LayoutParams existing = child.getLayoutParams();
            // The scan continues after a match, so the last matching child wins: if children A and
            // B both match, B is the target.
            if (existing == params) {
                target = child;
                continue;
            }
            // Non-FrameLayout params can match only by identity; FrameLayout params match on size,
            // gravity and the four margins.
            if (existing instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams existingFlp = (FrameLayout.LayoutParams) existing;
                if (existingFlp.width == params.width
                        && existingFlp.height == params.height
                        && existingFlp.gravity == params.gravity
                        && existingFlp.leftMargin == params.leftMargin
                        && existingFlp.topMargin == params.topMargin
                        && existingFlp.rightMargin == params.rightMargin
                        && existingFlp.bottomMargin == params.bottomMargin) {
                    target = child;
                }
            }
        }
        if (released || target == null) return false;

        OverlayState overlay = currentOverlay;
        if (overlay != null) {
            for (ViewGroup slot : overlay.manager.attributionSlots.snapshot()) {
                if (overlay.recyclers.containsKey(slot)) {
                    // Every view saved earlier is made INVISIBLE again, then the target is saved
                    // and hidden; the break means this happens once, however many slots match.
                    for (View view : savedVisibilities.keySet()) view.setVisibility(View.INVISIBLE);
                    if (!savedVisibilities.containsKey(target)) savedVisibilities.put(target, target.getVisibility());
                    target.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }

        // Only one guard lives at a time; the old one is released before the new one starts.
        if (overlayGuard != null) {
            overlayGuard.release();
            overlayGuard = null;
        }
        overlayGuard = new OverlayGuard(this, target);
        overlayGuard.start();
        return true;
    }

    public final void release() {
        if (released) return;
        released = true;
        if (overlayGuard != null) {
            overlayGuard.release();
            overlayGuard = null;
        }
        // The current overlay is torn down before the saved visibilities are restored.
        setCurrentOverlay(null);
        for (Map.Entry<View, Integer> entry : savedVisibilities.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        savedVisibilities.clear();
    }

    /**
     * 展示 bitmap overlay：仅当 bitmap 至少有一个像素 alpha 不为 0 时展示；
     * 未展示且 {@code ownsBitmap} 为 true 时回收 bitmap。
     */
    public final boolean showBitmapOverlay(Bitmap bm, boolean ownsBitmap,
                              View precomputedGoToUrl, View.OnClickListener onGoToUrlClick) {
        if (released || bm == null || bm.isRecycled()) {
            // A rejected bitmap is recycled only when this manager owns it, so a caller-held
            // bitmap stays usable.
            if (ownsBitmap && bm != null && !bm.isRecycled()) bm.recycle();
            return false;
        }

        final int width = bm.getWidth();
        final int height = bm.getHeight();
        if (width <= 0 || height <= 0) {
            if (ownsBitmap && !bm.isRecycled()) bm.recycle();
            return false;
        }

        // Reads all pixels and stops at the first non-zero alpha; a 100x50 bitmap needs 5000 ints,
        // and a fully transparent one is rejected.
        int[] pixels = new int[width * height];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean hasAlpha = false;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                hasAlpha = true;
                break;
            }
        }
        if (!hasAlpha) {
            if (ownsBitmap && !bm.isRecycled()) bm.recycle();
            return false;
        }

        if (overlayGuard != null) {
            overlayGuard.release();
            overlayGuard = null;
        }

        // The bitmap now belongs to the new state; setCurrentOverlay recycles it when that state
        // is replaced, if ownsBitmap is set.
        setCurrentOverlay(new OverlayState(this, bm, ownsBitmap, precomputedGoToUrl, onGoToUrlClick));
        return true;
    }

    public final void setCurrentOverlay(OverlayState overlay) {
        OverlayState prev = currentOverlay;
        if (prev != null) {
            attributionSlots.removeListener(prev);
            for (Map.Entry<ViewGroup, ViewRecycler> entry : prev.recyclers.entrySet()) {
                ViewGroup slot = entry.getKey();
                // Walking backward keeps the indices of unvisited children valid after
                // removeViewAt.
                for (int i = slot.getChildCount() - 1; i >= 0; i--) {
                    View child = slot.getChildAt(i);
                    if (child instanceof OverlayMarkerView) {
                        slot.removeViewAt(i);
                    } else {
                        Integer visibility = prev.savedVisibilities.get(child);
                        // Children with a saved visibility get it back, while marker views are
                        // removed instead.
                        if (visibility != null) child.setVisibility(visibility);
                    }
                }
                entry.getValue().recycle(slot);
            }
            prev.recyclers.clear();
            prev.savedVisibilities.clear();
            // An owned bitmap is recycled once its state is replaced or cleared.
            if (prev.ownsBitmap && !prev.bitmap.isRecycled()) prev.bitmap.recycle();
        }
        currentOverlay = overlay;
        if (overlay != null) attributionSlots.addListener(overlay);
    }
}
