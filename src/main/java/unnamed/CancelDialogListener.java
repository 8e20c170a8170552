/*
 * Passes a dialog cancel event on to an optional callback, handing it the AlertDialog stored at
 * construction instead of the DialogInterface that Android supplies; with no callback, cancelling
 * does nothing here.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final Function1 cancelAction;
    public final AlertDialog dialog;

    public CancelDialogListener(Function1 function1, AlertDialog alertDialog) {
        this.cancelAction = function1;
        this.dialog = alertDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Function1 function1 = this.cancelAction;
        if (function1 != null) {
            AlertDialog alertDialog = this.dialog;
            // Whenever a callback is given, the dialog must also be set, or this check throws
            // before the callback runs.
            Intrinsics.checkNotNull(alertDialog);
            Boolean boolValueOf = (Boolean) function1.invoke(alertDialog);
        }
    }
}
