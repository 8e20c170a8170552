/*
 * Insets listener that sends each view and insets pair to one of two plugin handlers chosen by
 * mode. It returns that handler's result.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import com.tapsdk.tapad.internal.runtime.plugin.I;

public final class WindowInsetsDispatcher implements View.OnApplyWindowInsetsListener {
   // Selects which plugin handler applies the insets.
   public final int mode;

   public WindowInsetsDispatcher(int mode) {
      this.mode = mode;
   }

   @Override
   public final WindowInsets onApplyWindowInsets(
            View view,
         WindowInsets insets)
   {
       switch (this.mode) {
         case 0:
            // Mode 0 uses I.a; every other mode falls through to l.a.
            return I.a(view, insets);
         default:
            return com.tapsdk.tapad.internal.runtime.plugin.l.a(view, insets);
      }
   }
}
