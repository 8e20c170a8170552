/*
 * One layout-change listener class serving two MenuLayout handlers, with kind choosing which one
 * each instance forwards to.
 */
package unnamed;

import android.view.View;

import com.taptap.instantgame.capability.dependency.ui.menu.MenuLayout;

public final class MenuLayoutChangeListener implements View.OnLayoutChangeListener {
   public final int kind;
   public final MenuLayout layout;

   public MenuLayoutChangeListener(MenuLayout layout, int kind) {
      this.kind = kind;
      this.layout = layout;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // Kind 0 goes to the menu handler; every other value, not only 1, goes to the container
      // handler.
      switch (this.kind) {
         case 0:
            MenuLayout.onMenuLayoutChange(this.layout, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            return;
         default:
            MenuLayout.onContainerLayoutChange(this.layout, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
      }
   }
}
