package unnamed;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shared AtomicBoolean lets the listener run at most once across every callback holding that
 * flag.
 */
public final class OnceDialogCallback implements sx0 {
   public final int mode;
   public final AtomicBoolean handled;
   public final sx0 listener;

   public OnceDialogCallback(AtomicBoolean handled, sx0 listener, int mode) {
      this.mode = mode;
      this.handled = handled;
      this.listener = listener;
   }

   @Override
   public final Object invoke(Object o) {
      z04 result;
      switch (this.mode) {
         case 0:
            DialogInterface dialogInterface = (DialogInterface)o;
            rm1.q(dialogInterface, "dialog");
            // The listener may be null in this mode, and its Boolean result is ignored.
            if (this.handled.compareAndSet(false, true)) {
               sx0 callback = this.listener;
               if (callback != null) {
                  Boolean handledResult = (Boolean)callback.invoke(dialogInterface);
               }
            }
            result = z04.a;
            break;
         default:
            Boolean value = (Boolean)o;
            // Unboxing throws NullPointerException on a null argument, before the flag is claimed.
            value.booleanValue();
            if (this.handled.compareAndSet(false, true)) {
               // No null check here, so this mode needs a listener.
               this.listener.invoke(value);
            }
            result = z04.a;
      }

      return result;
   }
}
