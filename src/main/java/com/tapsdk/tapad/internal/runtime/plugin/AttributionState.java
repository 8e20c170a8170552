package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One snapshot of the views an ad provider attributes interactions to: click views (primary),
 * creative views (secondary), other interaction views (extra) and the media views. Two snapshots
 * match when they hold the same views in the same roles.
 */
public final class AttributionState {
    public final List<View> primaryViews;
    public final List<View> secondaryViews;
    public final List<View> extraViews;
    public final List<View> mediaViews = new ArrayList<>();

    public AttributionState(List<View> primaryViews, List<View> secondaryViews, List<View> extraViews) {
        this.primaryViews = primaryViews == null ? Collections.emptyList() : new ArrayList<>(primaryViews);
        this.secondaryViews = secondaryViews == null ? Collections.emptyList() : new ArrayList<>(secondaryViews);
        this.extraViews = extraViews == null ? Collections.emptyList() : new ArrayList<>(extraViews);
    }

    /** Every view of the snapshot once, in role order. */
    public List<View> getViews() {
        List<View> all = new ArrayList<>();
        for (List<View> list : new List[]{primaryViews, secondaryViews, extraViews, mediaViews}) {
            for (View view : list) {
                if (view != null && !all.contains(view)) {
                    all.add(view);
                }
            }
        }
        return all;
    }

    /** The views a click may land on: click views, then creative views. */
    public List<View> getTargets() {
        List<View> targets = new ArrayList<>(primaryViews);
        for (View view : secondaryViews) {
            if (!targets.contains(view)) {
                targets.add(view);
            }
        }
        return targets;
    }

    public boolean matches(AttributionState other) {
        return other != null && primaryViews.equals(other.primaryViews)
                && secondaryViews.equals(other.secondaryViews) && extraViews.equals(other.extraViews)
                && mediaViews.equals(other.mediaViews);
    }

    /**
     * The slot code of a clicked view: first for the first click target it is (or lies in), one
     * more for each target after, up to last; 0 for a view outside the targets.
     */
    public static int resolveSlot(View view, AttributionState state, int first, int last) {
        if (view == null || state == null) {
            return 0;
        }
        List<View> targets = state.getTargets();
        for (int i = 0; i < targets.size() && first + i <= last; i++) {
            View target = targets.get(i);
            for (View current = view; current != null;
                 current = current.getParent() instanceof View ? (View) current.getParent() : null) {
                if (current == target) {
                    return first + i;
                }
            }
        }
        return 0;
    }
}
