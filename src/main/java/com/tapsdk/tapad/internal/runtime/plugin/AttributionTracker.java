package com.tapsdk.tapad.internal.runtime.plugin;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The provider attribution of one renderer: which of its views the provider counts clicks,
 * creatives and media on (the core's provider slots), taken as snapshots for the provider, and
 * whether a touch on the media lands on one of them.
 */
public final class AttributionTracker {
    public final CoreViewRenderer renderer;
    public final List<AttributionChangeListener> listeners = new CopyOnWriteArrayList<>();

    public AttributionTracker(CoreViewRenderer renderer) {
        this.renderer = renderer;
    }

    /** The slot views now inside container, by role; views not built or elsewhere are left out. */
    public AttributionState snapshot(ViewGroup container) {
        List<View> clicks = new ArrayList<>();
        List<View> creatives = new ArrayList<>();
        List<View> media = new ArrayList<>();
        SparseArray<ProviderSlot> slots = renderer.slots;
        for (int i = 0; i < slots.size(); i++) {
            View view = renderer.views.get(slots.keyAt(i));
            if (view == null || !CoreViewRenderer.isDescendant(view, container)) {
                continue;
            }
            String role = slots.valueAt(i).role;
            if (ProviderSlot.ROLE_CLICK.equals(role)) {
                clicks.add(view);
            } else if (ProviderSlot.ROLE_MEDIA.equals(role)) {
                media.add(view);
            } else {
                creatives.add(view);
            }
        }
        AttributionState state = new AttributionState(clicks, creatives, null);
        state.mediaViews.addAll(media);
        return state;
    }

    /** True when the point (in view's coordinates) falls on a click or creative slot view that is shown. */
    public boolean hitTest(ViewGroup container, View view, float x, float y) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        int px = origin[0] + (int) x;
        int py = origin[1] + (int) y;
        for (View target : snapshot(container).getTargets()) {
            if (!target.isShown()) {
                continue;
            }
            int[] at = new int[2];
            target.getLocationOnScreen(at);
            Rect bounds = new Rect(at[0], at[1], at[0] + target.getWidth(), at[1] + target.getHeight());
            if (bounds.contains(px, py)) {
                return true;
            }
        }
        return false;
    }

    /** Tells the listeners the attributed views changed. */
    public void notifyChanged() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < renderer.slots.size(); i++) {
            View view = renderer.views.get(renderer.slots.keyAt(i));
            if (view != null) {
                views.add(view);
            }
        }
        for (AttributionChangeListener listener : listeners) {
            listener.onAttributionChanged(views);
        }
    }
}
