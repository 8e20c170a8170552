package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Several listeners can share one AtomicBoolean, so only the first click across all of them
 * reaches the callback.
 */
public final class OnceClickListener implements DialogInterface.OnClickListener {
    public final AtomicBoolean clicked;
    public final ValueFunction callback;

    public OnceClickListener(AtomicBoolean clicked, ValueFunction callback) {
        this.clicked = clicked;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (clicked.compareAndSet(false, true)) {
            Intrinsics.checkNotNull(dialog);
            callback.invoke(dialog);
        }
    }
}
