package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * A dialog's dismiss listener; kind selects the body. Kinds 17 and 18 are instead the actions
 * PreDownloadTaskStub broadcasts to its remote DownloadCallbacks (failure, success).
 */
public final class DismissListener implements DialogInterface.OnDismissListener, Function1 {
    public final Object target;
    public final int kind;

    public DismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public DismissListener(int kind) {
        this(null, kind);
    }

    @Override
    public final Object invoke(Object listener) {
        try {
            if (this.kind == 17) {
                ((DownloadCallback) listener).onFail();
            } else {
                ((DownloadCallback) listener).onSuccess();
            }
        } catch (RemoteException ignored) {
            // A remote listener that has gone away is skipped, as the broadcast skips it.
        }
        return Unit.INSTANCE;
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
