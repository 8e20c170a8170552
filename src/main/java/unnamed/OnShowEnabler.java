/*
 * Hooked to an AlertDialog's show event so that the positive button's enabled state follows a
 * check box. On show, the button takes the box's current state and a CheckEnableListener carrying
 * the button and the callback handles later toggles.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import kotlin.jvm.functions.Function1;

/**
 * Enable positive button only if a check box is checked.
 */
public final class OnShowEnabler implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final CheckBox checkBox;
    public final Function1 listener;

    public OnShowEnabler(AlertDialog dialog, CheckBox checkBox, Function1 listener) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.listener = listener;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // AlertDialog creates its buttons when shown, so
        // this lookup happens here.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        CompoundButton compoundButton = checkBox;
        // Without a check box the button is left in its default state and no listener is
        // installed.
        if (compoundButton == null) {
            return;
        }
        button.setEnabled(compoundButton.isChecked());
        // Replaces any change listener already set on the check box.
        compoundButton.setOnCheckedChangeListener(new CheckEnableListener(button, listener));
    }
}
