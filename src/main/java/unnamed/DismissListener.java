package unnamed;

import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog's dismiss listener; kind selects the body.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                // A game's common dialog (DialogInvoker): any close that did not confirm reports
                // the cancel, once.
                ((Function0) this.target).invoke();
                return;
            // PermissionAct's refusal dialog: closing it closes the screen, which reports the
            // permission's state to the waiting callbacks.
            default:
                ((Activity) this.target).finish();
                return;
        }
    }
}
