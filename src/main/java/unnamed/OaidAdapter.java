/*
 * Adapts OAID reading to the OaidExtractor interface. extract hands the stored getter and the
 * connected service binder to MsaImpl.readOaid and returns its string; any RemoteException passes
 * through to the caller.
 */
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.OaidExtractor;
import com.tapsdk.tapad.oaid.impl.MsaImpl;

/**
 * Reads the OAID from the bound MSA service for the getter.
 */
public final class OaidAdapter implements OaidExtractor {
    public final IGetter oaidGetter;

    public OaidAdapter(IGetter newOaidGetter) {
        this.oaidGetter = newOaidGetter;
    }

    @Override
    public String extract(IBinder iBinder) throws RemoteException {
        return MsaImpl.readOaid(this.oaidGetter, iBinder);
    }

}
