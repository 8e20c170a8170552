/*
 * Reads an identifier string from a bound service by calling OaidHelper.transactString with
 * transaction code 1, the app's package name, the token and the label "OUID"; kind only picks the
 * interface descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public final class OuidFetcher implements BinderStringCodec {
    public final int kind;
    public final OaidHelper context;
    public final String token;

    public OuidFetcher(OaidHelper context, String token, int kind) {
        this.kind = kind;
        this.context = context;
        this.token = token;
    }

    @Override
    public final String readStringFromBinder(IBinder binder) throws RemoteException {
        // Kind 0 uses the first descriptor; every other kind value, not just 1, uses the second.
        switch (kind) {
            case 0:
                return OaidHelper.transactString(binder, "com.oplus.stdid.IStdID", 1, context.context.getPackageName(), token, "OUID");
            default:
                return OaidHelper.transactString(binder, "com.heytap.openid.IOpenID", 1, context.context.getPackageName(), token, "OUID");
        }
    }
}
