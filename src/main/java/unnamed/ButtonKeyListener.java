/*
 * Keeps a SparseArray from key codes to buttons and, used as a dialog's key listener, clicks the
 * matching button when its key is released.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.Button;

/**
 * Clicks the button registered for a key code when that key is released.
 */
public final class ButtonKeyListener implements DialogInterface.OnKeyListener
{
    public final SparseArray buttons;

    public ButtonKeyListener(SparseArray buttons) {
        this.buttons = buttons;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        Button button = (Button)this.buttons.get(code);
        if (button != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                button.performClick();
            }

            // Both the press and the release of a mapped key are consumed, so the dialog never
            // handles them itself; keys without a button return false.
            return true;
        } else {
            return false;
        }
    }
}
