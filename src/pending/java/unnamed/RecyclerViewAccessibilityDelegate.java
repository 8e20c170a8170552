/*
 * Accessibility delegate for a RecyclerView that exposes page scrolling. Node info gains
 * scroll-backward and scroll-forward actions for each direction the list can move, plus collection
 * info from the layout manager. performAccessibilityAction turns those two actions into a one-page
 * scroll of the owner view. Each hook adds nothing while recyclerView.I() is true or no layout
 * manager is set. The item-level delegate is created in the constructor.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateBase {
   public final RecyclerView recyclerView;
   public RecyclerAccessibilityDelegate accessibilityProvider;

   public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
      // Reuses an item delegate that is already set, otherwise creates one.
      RecyclerAccessibilityDelegate existing = this.accessibilityProvider;
      if (existing != null) {
         this.accessibilityProvider = existing;
         return;
      }
      this.accessibilityProvider = new RecyclerAccessibilityDelegate(this);
   }

   @Override
   public void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper wrapper) {
      AccessibilityNodeInfo info = wrapper.info;
      // The original delegate fills the raw node first, and the additions below go on top of it.
      this.originalDelegate.onInitializeAccessibilityNodeInfo(view, info);
      RecyclerView recyclerView = this.recyclerView;
      if (!recyclerView.I() && recyclerView.getLayoutManager() != null) {
         androidx.recyclerview.widget.e layoutManager = recyclerView.getLayoutManager();
         RecyclerView owner = layoutManager.b;
         androidx.recyclerview.widget.f recycler = owner.b;
         RecyclerViewState state = owner.e0;
         // Backward is offered if either axis can move toward the start; one addAction covers both
         // axes.
         if (owner.canScrollVertically(-1) || layoutManager.b.canScrollHorizontally(-1)) {
            // ACTION_SCROLL_BACKWARD
            info.addAction(8192);
            info.setScrollable(true);
         }

         if (layoutManager.b.canScrollVertically(1) || layoutManager.b.canScrollHorizontally(1)) {
            // ACTION_SCROLL_FORWARD
            info.addAction(4096);
            info.setScrollable(true);
         }

         // The counts come from the layout manager's E and w, given the owner's recycler and
         // state. Hierarchical is false, and selection mode 0 is SELECTION_MODE_NONE.
         info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(layoutManager.E(recycler, state),
                 layoutManager.w(recycler, state), false, 0));
      }
   }

   @Override
   public void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
      super.onPopulateAccessibilityEvent(view, event);
      // Only events from a RecyclerView view reach the layout manager's O.
      if (view instanceof RecyclerView && !this.recyclerView.I()) {
         RecyclerView eventView = (RecyclerView)view;
         if (eventView.getLayoutManager() != null) {
            eventView.getLayoutManager().O(event);
         }
      }
   }

   @Override
   public boolean performAccessibilityAction(View view, int action, Bundle arguments) {
      // An action the base delegate handles is not treated as a scroll here.
      if (super.performAccessibilityAction(view, action, arguments)) {
         return true;
      } else {
         RecyclerView recyclerView = this.recyclerView;
         if (!recyclerView.I() && recyclerView.getLayoutManager() != null) {
            androidx.recyclerview.widget.e layoutManager = recyclerView.getLayoutManager();
            RecyclerView owner = layoutManager.b;
            int dy;
            int dx;
            if (action != 4096) {
               if (action != 8192) {
                  dy = 0;
                  dx = 0;
               } else {
                  if (owner.canScrollVertically(-1)) {
                     // The page is n minus B() and y(): with n 1000, B() 20 and y() 30, this gives
                     // -950 here and 950 for forward.
                     dy = -(layoutManager.n - layoutManager.B() - layoutManager.y());
                  } else {
                     dy = 0;
                  }

                  if (layoutManager.b.canScrollHorizontally(-1)) {
                     // The horizontal page is m minus z() and A(), negated for backward, and zero
                     // when that axis cannot move.
                     dx = -(layoutManager.m - layoutManager.z() - layoutManager.A());
                  } else {
                     dx = 0;
                  }
               }
            } else {
               if (owner.canScrollVertically(1)) {
                  dy = layoutManager.n - layoutManager.B() - layoutManager.y();
               } else {
                  dy = 0;
               }

               if (layoutManager.b.canScrollHorizontally(1)) {
                  dx = layoutManager.m - layoutManager.z() - layoutManager.A();
               } else {
                  dx = 0;
               }
            }

            // Any other action, or no axis able to scroll, leaves both deltas zero and reports the
            // action as not handled.
            if (dy == 0 && dx == 0) {
               return false;
            } else {
               // Both axes may scroll at once, and the true argument is passed through to X.
               layoutManager.b.X(dx, dy, true);
               return true;
            }
         } else {
            return false;
         }
      }
   }
}
