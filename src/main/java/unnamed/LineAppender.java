package unnamed;

import android.app.Dialog;
import android.os.RemoteException;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument lambda shared by several call sites; kind selects the body that runs.
 */
public final class LineAppender extends Lambda implements Function1 {
    public final Object target;
    public final int kind;

    public LineAppender(Object target, int kind) {
        super(1);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            // GameConfigHelper reads game.json into the builder line by line.
            case 1:
                ((StringBuilder) this.target).append((String) input).append('\n');
                return Unit.INSTANCE;
            // PermissionAct's cancel button closes its refusal dialog.
            case 7:
                Intrinsics.checkNotNullParameter((View) input, "it");
                ((Dialog) this.target).dismiss();
                return Unit.INSTANCE;
            // TapPermissionService: tells the client's callback whether the permission is held.
            // A client that handed no callback is told nothing; a client that has gone away
            // cannot be told.
            default:
                IPermissionCallback callback = (IPermissionCallback) this.target;
                if (callback != null) {
                    try {
                        callback.onResult((Boolean) input);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
