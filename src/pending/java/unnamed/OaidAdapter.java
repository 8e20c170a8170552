package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.OaidExtractor;
import com.tapsdk.tapad.oaid.impl.MsaImpl;

/**
 * Both OAID interfaces delegate to the same getter.
 */
public final class OaidAdapter implements OaidExtractor, com.tapsdk.tapad.oaid.huawei.b {
    public final IGetter oaidGetter;

    public OaidAdapter(IGetter newOaidGetter) {
        this.oaidGetter = newOaidGetter;
    }

    @Override
    public String extract(IBinder iBinder) throws RemoteException {
        return MsaImpl.readOaid(this.oaidGetter, iBinder);
    }

    @Override
    public boolean isAllowed() {
        return com.tapsdk.tapad.oaid.impl.g.b(this.oaidGetter);
    }
}
