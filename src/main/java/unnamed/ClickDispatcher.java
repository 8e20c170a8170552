/*
 * Routes a dialog button click to one of two callbacks, chosen by kind. Kind 0 casts target to
 * AdDispatch and invokes it with no arguments. Any other kind casts it to OnceDialogCallback and
 * passes it the dialog, which must be non-null. The button index is ignored.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import kotlin.Function;
import kotlin.jvm.internal.Intrinsics;

public final class ClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;
    public final Function target;

    public ClickDispatcher(Function target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> ((AdDispatch) this.target).invoke();
            default -> {
                // If target does not match the type its kind expects, the click fails with a
                // ClassCastException.
                OnceDialogCallback callback = (OnceDialogCallback) this.target;
                Intrinsics.checkNotNull(dialog);
                callback.invoke(dialog);
            }
        }
    }
}
