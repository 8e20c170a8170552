/*
 * Routes accessibility calls for RecyclerView children to a per-view delegate stored in
 * itemDelegates, and to the default handling when a view has none. Most callbacks look the view up
 * and either forward the same arguments to its delegate or fall back to the superclass or the
 * platform delegate. Node-info setup and actions also consult the owning RecyclerView through
 * recyclerDelegate: while recyclerView.I() returns true or there is no layout manager, they skip
 * the per-item delegate entirely. Because the map is a WeakHashMap, an entry does not by itself
 * keep its view reachable.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate extends AccessibilityDelegateBase {

    /**
     * Gives access to the RecyclerView whose state and layout manager gate node-info setup and
     * actions.
     */
    public final RecyclerViewAccessibilityDelegate recyclerDelegate;

    /**
     * Keys are views and values are AccessibilityDelegateBase instances; a missing entry means the
     * default path is taken.
     */
    public final WeakHashMap itemDelegates = new WeakHashMap<>();

    public RecyclerAccessibilityDelegate(RecyclerViewAccessibilityDelegate recyclerViewAccessibilityDelegate) {
        this.recyclerDelegate = recyclerViewAccessibilityDelegate;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        // This fallback and the one in onRequestSendAccessibilityEvent call platformDelegate
        // directly, while the other callbacks fall back to the superclass implementation.
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        return accessibilityDelegateBase != null ? accessibilityDelegateBase.dispatchPopulateAccessibilityEvent(view, accessibilityEvent) : this.platformDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public final AccessibilityNodeProviderWrapper getAccessibilityNodeProvider(View view) {
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        return accessibilityDelegateBase != null ? accessibilityDelegateBase.getAccessibilityNodeProvider(view) : super.getAccessibilityNodeProvider(view);
    }

    @Override
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        if (accessibilityDelegateBase != null) {
            accessibilityDelegateBase.onPopulateAccessibilityEvent(view, accessibilityEvent);
        } else {
            super.onPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoWrapper nodeInfoWrapper) {
        // The platform delegate takes the raw node info, while item delegates and the layout
        // manager receive the wrapper.
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoWrapper.info;
        RecyclerViewAccessibilityDelegate recyclerViewAccessibilityDelegate = this.recyclerDelegate;
        RecyclerView recyclerView = recyclerViewAccessibilityDelegate.recyclerView;
        RecyclerView recyclerView2 = recyclerViewAccessibilityDelegate.recyclerView;
        boolean I = recyclerView.I();
        View.AccessibilityDelegate accessibilityDelegate = this.platformDelegate;
        // With I() true or no layout manager, only the platform delegate fills the node, and
        // neither the layout manager nor the item delegate sees it.
        if (I || recyclerView2.getLayoutManager() == null) {
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
            return;
        }
        // The layout manager fills the node first, so whatever the item delegate or platform
        // delegate writes next is applied on top of it.
        recyclerView2.getLayoutManager().P(view, nodeInfoWrapper);
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        if (accessibilityDelegateBase != null) {
            accessibilityDelegateBase.onInitializeAccessibilityNodeInfo(view, nodeInfoWrapper);
        } else {
            accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        if (accessibilityDelegateBase != null) {
            accessibilityDelegateBase.onInitializeAccessibilityEvent(view, accessibilityEvent);
        } else {
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        // The lookup key here is the parent viewGroup, not the child view that raised the event.
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(viewGroup);
        return accessibilityDelegateBase != null ? accessibilityDelegateBase.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent) : this.platformDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        RecyclerViewAccessibilityDelegate recyclerViewAccessibilityDelegate = this.recyclerDelegate;
        RecyclerView recyclerView = recyclerViewAccessibilityDelegate.recyclerView;
        RecyclerView recyclerView2 = recyclerViewAccessibilityDelegate.recyclerView;
        // Same guard as node-info setup: the action goes straight to the superclass without
        // consulting the item delegate.
        if (recyclerView.I() || recyclerView2.getLayoutManager() == null) {
            return super.performAccessibilityAction(view, i, bundle);
        }
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        // True from the item delegate, or from the superclass when there is none, ends the call as
        // handled.
        if (accessibilityDelegateBase != null ? accessibilityDelegateBase.performAccessibilityAction(view, i, bundle) : super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        androidx.recyclerview.widget.f fVar = recyclerView2.getLayoutManager().b.b;
        // Any action that neither path handled is reported as not performed.
        return false;
    }

    @Override
    public final void sendAccessibilityEvent(View view, int i) {
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        if (accessibilityDelegateBase != null) {
            accessibilityDelegateBase.sendAccessibilityEvent(view, i);
        } else {
            super.sendAccessibilityEvent(view, i);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        AccessibilityDelegateBase accessibilityDelegateBase = (AccessibilityDelegateBase) this.itemDelegates.get(view);
        if (accessibilityDelegateBase != null) {
            accessibilityDelegateBase.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        } else {
            super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        }
    }
}
