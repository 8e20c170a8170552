/*
 * Runnable that holds one target and one boolean and, when run, passes the boolean to a call
 * picked by kind. The cast in each branch requires the target's type to match the kind given to
 * the constructor.
 */
package unnamed;


import com.tapsdk.tapad.group.ads.RewardExitGuard;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.ui.Interaction;

import java.lang.ref.WeakReference;

public final class CallbackRunnable implements Runnable {
   // Selects which target type is called with the flag.
   public final int kind;
   public final Object target;
   public final boolean flag;

   public CallbackRunnable(Object target, boolean flag, int kind) {
      this.kind = kind;
      this.target = target;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 3:
            ((RewardExitGuard)this.target).onCloseChoice(this.flag);
            return;
         case 4:
            // For kind 4 the target must be a WeakReference, not the object it refers to.
            Interaction.runSetStatusBarStyle((WeakReference)this.target, this.flag);
            return;
         case 8:
            TJGameHandle.setDebugPanelAction((TJGameHandle)this.target, this.flag);
            return;
         // Every kind other than 3, 4 or 8 lands here, so the target must then be an IoniaManager
         // or the cast throws ClassCastException.
         default:
            ((IoniaManager)this.target).onSignalMaskChanged(this.flag);
            return;
      }
   }
}
