/*
 * Routes a dialog's dismissal to one of three handlers chosen by kind, casting target and payload
 * to the types that branch expects.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taptap.lite.host.CertSessionManager;
import kotlin.jvm.internal.Intrinsics;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DismissListener2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        // kind 0 ends the payload session on the target, passing false. kind 1 hands the non-null
        // AlertDialog payload to the callback target. Any other kind forwards the overlay entry
        // and the dismissed dialog to the renderer target. A target or payload of the wrong type
        // throws ClassCastException.
        if (kind == 0) {
            ((CertSessionManager) this.target).finishSession((WebViewSession) this.payload, false);
        } else if (kind != 1) {
            ((com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer) this.target)
                    .onOverlayDismissed((com.tapsdk.tapad.internal.runtime.plugin.OverlayEntry) this.payload, dialogInterface);
        } else {
            OnceDialogCallback callback = (OnceDialogCallback) this.target;
            AlertDialog dialog = (AlertDialog) this.payload;
            Intrinsics.checkNotNull(dialog);
            callback.invoke(dialog);
        }
    }
}
