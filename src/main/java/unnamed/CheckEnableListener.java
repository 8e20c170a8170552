/*
 * Keeps a button's enabled state in step with a checkable control: each check change enables or
 * disables the button, then passes the new checked value to an optional callback.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.widget.Button;
import android.widget.CompoundButton;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CheckEnableListener implements CompoundButton.OnCheckedChangeListener {

   public final Button button;
   public final Function1 callback;

   public CheckEnableListener(Button button, Function1 callback) {
      this.button = button;
      this.callback = callback;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Intrinsics.checkNotNullParameter(buttonView, "<unused var>");
      this.button.setEnabled(isChecked);
      // A null callback is allowed; only the button is updated then.
      Function1 callback = this.callback;
      if (callback != null) {
         callback.invoke(isChecked);
      }

   }
}
