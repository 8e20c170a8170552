/*
 * Adapts a dialog button click to a Kotlin Function1. When the clicked interface is a Dialog and a
 * callback is set, the callback receives that dialog and its Boolean result is discarded. In the
 * shown code all three branches of kind behave the same.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import kotlin.jvm.functions.Function1;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    /**
     * Chooses the switch branch in onClick; values other than 0 and 1 fall to the default branch.
     */
    public final int kind;
    public final Function1 callback;

    public DialogClickDispatcher(int i, Function1 valueFunction) {
        kind = i;
        callback = valueFunction;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // A DialogInterface that is not a Dialog is ignored, so the callback never
                // receives null.
                Dialog dialog0 = dialogInterface instanceof Dialog ? (Dialog) dialogInterface : null;
                if (dialog0 != null) {
                    Function1 valueFunction = callback;
                    if (valueFunction != null) {
                        // The cast means the callback must return a Boolean or null; any other
                        // return type throws ClassCastException here.
                        Boolean s0 = (Boolean) valueFunction.invoke(dialog0);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Dialog dialog = dialogInterface instanceof Dialog ? (Dialog) dialogInterface : null;
                if (dialog != null) {
                    Function1 valueFunction2 = callback;
                    if (valueFunction2 != null) {
                        Boolean s = (Boolean) valueFunction2.invoke(dialog);
                        return;
                    }
                    return;
                }
                return;
            default:
                Dialog dialog2 = dialogInterface instanceof Dialog ? (Dialog) dialogInterface : null;
                if (dialog2 != null) {
                    Function1 valueFunction3 = callback;
                    if (valueFunction3 != null) {
                        Boolean s2 = (Boolean) valueFunction3.invoke(dialog2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
