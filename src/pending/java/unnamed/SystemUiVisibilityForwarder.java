/*
 * Forwards system UI visibility changes to one of three static handlers chosen by mode. Modes 0
 * and 1 treat the target as a View, and any other mode as an Activity. A target of the wrong type
 * makes the cast throw ClassCastException when a change arrives.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.taptap.instantgame.capability.dependency.utils.ActivityExtensionsKt;

public final class SystemUiVisibilityForwarder implements View.OnSystemUiVisibilityChangeListener {
   public final KeyEvent.Callback target;
   public final int mode;

   public SystemUiVisibilityForwarder(KeyEvent.Callback target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onSystemUiVisibilityChange(int visibility) {
      switch (this.mode) {
         case 0:
            com.tapsdk.tapad.internal.runtime.plugin.utils.b.a((View)this.target, visibility);
            break;
         case 1:
            com.tapsdk.tapad.internal.runtime.plugin.utils.b.b((View)this.target, visibility);
            break;
         default:
            ActivityExtensionsKt.b((Activity)this.target, visibility);
      }

   }
}
