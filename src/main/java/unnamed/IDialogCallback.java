package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The answer to a confirm dialog shown for another process ("com.taptap.game.launcher.runtime.IDialogCallback"):
 * DialogCallbackStub serves it (code 1 onConfirm, code 2 onCancel), DialogCallbackProxy calls it.
 */
public interface IDialogCallback extends IInterface {
    boolean onConfirm() throws RemoteException;

    boolean onCancel() throws RemoteException;
}
