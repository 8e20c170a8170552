/*
 * Ties a MiniAppVisibilityComponent's global layout listener and pending callbacks to a view's
 * attach state. On attach, when observeLayout is false, it registers the component's listener on
 * the view's tree observer and stores that observer on the component. On detach it unregisters the
 * listener, cancels the delayed and frame callbacks and clears both flags. Both paths end with
 * MiniAppVisibilityComponent.updateAll.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutAttachListener implements View.OnAttachStateChangeListener {
   public final MiniAppVisibilityComponent owner;
   public final boolean observeLayout;

   public GlobalLayoutAttachListener(MiniAppVisibilityComponent owner, boolean observeLayout) {
      this.owner = owner;
      this.observeLayout = observeLayout;
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
      // The listener is added only when observeLayout is false; when it is true, attach just
      // triggers updateAll.
      if (!this.observeLayout) {
         ViewTreeObserver observer = v.getViewTreeObserver();
         MiniAppVisibilityComponent component = this.owner;
         component.observer = observer;
         observer.addOnGlobalLayoutListener(component.globalLayoutListener);
      }

      MiniAppVisibilityComponent.updateAll();
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      MiniAppVisibilityComponent component = this.owner;
      View view = component.view;
      ViewTreeObserver observerv = component.observer;
      // The stored observer may have died since attach, and calling remove on a dead
      // ViewTreeObserver throws, hence the isAlive check.
      if (observerv != null && observerv.isAlive()) {
         observerv.removeOnGlobalLayoutListener(component.globalLayoutListener);
      }

      component.observer = null;
      // Callbacks are removed from the component's own view, not from the detached view v.
      view.removeCallbacks(component.delayedRunnable);
      view.removeCallbacks(component.frameCallback);
      component.frameScheduled = false;
      component.stateDirty = false;
      MiniAppVisibilityComponent.updateAll();
   }
}
