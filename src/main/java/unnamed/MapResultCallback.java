package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

// Binder interface that receives a result map.
public interface MapResultCallback extends IInterface {
    /**
     * The map is raw, so entry types are not checked at compile time.
     */
    void onResult(HashMap map) throws RemoteException;
}
