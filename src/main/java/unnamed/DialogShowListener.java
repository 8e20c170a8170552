package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Colours a game's modal dialog (DialogInvoker) once shown, when AlertDialog has made its buttons:
 * the confirm button in the game's confirmColor, the cancel button (only a cancelable dialog has
 * one) in its cancelColor. An empty or unreadable colour keeps the button's own.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final String confirmColor;
    public final boolean cancelable;
    public final String cancelColor;
    public final AlertDialog dialog;

    public DialogShowListener(String confirmColor, boolean cancelable, String cancelColor, AlertDialog dialog) {
        this.confirmColor = confirmColor;
        this.cancelable = cancelable;
        this.cancelColor = cancelColor;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), confirmColor);
        if (cancelable) {
            tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelColor);
        }
    }

    private static void tint(Button button, String color) {
        if (button == null || color == null || color.isEmpty()) {
            return;
        }
        button.setTextColor(CommonUtils3.parseColor(button.getCurrentTextColor(), color));
    }
}
