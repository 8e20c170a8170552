/*
 * A dialog button listener that passes the EditText's current text to a callback, or null when
 * there is no EditText or it has no text.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function1;

public final class InputDialogConfirmListener implements DialogInterface.OnClickListener {
   /**
    * May be shared, and whichever listener claims it first is the only one whose click reaches its
    * callback.
    */
   public final AtomicBoolean claimed;
   public final Function1 callback;
   public final EditText editText;

   public InputDialogConfirmListener(AtomicBoolean claimed, Function1 callback, EditText editText) {
      super();
      this.claimed = claimed;
      this.callback = callback;
      this.editText = editText;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Only the first click delivers a result.
      if (this.claimed.compareAndSet(false, true)) {
         EditText editText = this.editText;
         String text = null;
         if (editText != null) {
            Editable editable = editText.getText();
            if (editable != null) {
               text = editable.toString();
            }
         }

         this.callback.invoke(text);
      }
   }
}
