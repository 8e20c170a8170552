package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Reads the OAID from a vendor id service OaidHelper has bound: kind 0 the Coolpad device id
 * manager (getOAID with the caller's package name), kind 1 the Honor OAID service.
 */
public final class IdServiceCallback implements BinderStringCodec {
    public final int kind;
    public final OaidHelper helper;

    public IdServiceCallback(OaidHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final String readStringFromBinder(IBinder binder) throws RemoteException {
        switch (kind) {
            case 0:
                return OaidHelper.transactString(binder, "com.coolpad.deviceidsupport.IDeviceIdManager", 2,
                        helper.context.getPackageName());
            default:
                return OaidHelper.transactString(binder, "com.hihonor.cloudservice.oaid.IOAIDService", 1);
        }
    }
}
