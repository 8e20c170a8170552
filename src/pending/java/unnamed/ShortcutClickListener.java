/*
 * Click listener for the shortcut guide dialog's buttons. It forwards the click and its view to
 * one of the dialog's static handlers, chosen by kind.
 */
package unnamed;

import android.view.View;

import com.taptap.instantgame.capability.beforeexit.shortcut.ShortcutGuideDialog;

public final class ShortcutClickListener implements View.OnClickListener {
    public final ShortcutGuideDialog dialog;
    public final int kind;

    public ShortcutClickListener(ShortcutGuideDialog shortcutGuideDialog, int i) {
        this.kind = i;
        this.dialog = shortcutGuideDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ShortcutGuideDialog.onCloseClick(this.dialog, view);
                return;
            case 1:
                ShortcutGuideDialog.onExitGameClick(this.dialog, view);
                return;
            // Every kind other than 0 or 1 runs the add-shortcut handler.
            default:
                ShortcutGuideDialog.onAddShortcutClick(this.dialog, view);
                return;
        }
    }
}
