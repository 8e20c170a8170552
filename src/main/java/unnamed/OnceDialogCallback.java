/*
 * Wraps a listener so that, among all instances sharing one AtomicBoolean, only the first invoke
 * can reach a listener. Mode 0 takes a DialogInterface and reports false, and other modes forward
 * their Boolean.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OnceDialogCallback implements Function1 {
   public final int mode;
   /**
    * compareAndSet(false, true) succeeds once per flag, so later calls skip the listener and still
    * return Unit.
    */
   public final AtomicBoolean handled;
   public final Function1 listener;

   public OnceDialogCallback(AtomicBoolean handled, Function1 listener, int mode) {
      this.mode = mode;
      this.handled = handled;
      this.listener = listener;
   }

   @Override
   public final Object invoke(Object o) {
      Unit result;
      switch (this.mode) {
         case 0:
            DialogInterface dialogInterface = (DialogInterface)o;
            Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
            // The listener may be null in this mode; it is the host's cancel callback
            // (IHostDialog.showPermissionDialog's onCancel), which takes the answer: false.
            if (this.handled.compareAndSet(false, true)) {
               Function1 callback = this.listener;
               if (callback != null) {
                  callback.invoke(Boolean.FALSE);
               }
            }
            result = Unit.INSTANCE;
            break;
         default:
            Boolean value = (Boolean)o;
            // Unboxing makes a null argument throw before the flag is claimed.
            value.booleanValue();
            if (this.handled.compareAndSet(false, true)) {
               // In this mode the listener must be non-null.
               this.listener.invoke(value);
            }
            result = Unit.INSTANCE;
      }

      return result;
   }
}
