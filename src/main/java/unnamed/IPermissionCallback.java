package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The callback that a client of TapPermissionService hands over with its request
 * ("com.taptap.widgets.permission.IPermissionCallback"): told once whether the permission is held
 * when PermissionAct closes.
 */
public interface IPermissionCallback extends IInterface {
    String DESCRIPTOR = "com.taptap.widgets.permission.IPermissionCallback";

    /** Transaction code of onResult. */
    int TRANSACTION_ON_RESULT = 1;

    void onResult(boolean granted) throws RemoteException;
}
