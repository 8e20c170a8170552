/*
 * Wraps a dialog click callback so it runs at most once for every listener that shares the same
 * AtomicBoolean. The first click sets the flag and passes the dialog to the callback, and every
 * later click does nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class OnceClickListener implements DialogInterface.OnClickListener {
    public final AtomicBoolean clicked;
    public final Function1 callback;

    public OnceClickListener(AtomicBoolean clicked, Function1 callback) {
        this.clicked = clicked;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // compareAndSet checks and sets in one atomic step, so two quick clicks cannot both get
        // through, even on different threads.
        if (clicked.compareAndSet(false, true)) {
            Intrinsics.checkNotNull(dialog);
            callback.invoke(dialog);
        }
    }
}
