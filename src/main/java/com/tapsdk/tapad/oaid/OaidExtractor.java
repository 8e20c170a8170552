package com.tapsdk.tapad.oaid;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Reads the id out of a vendor's OAID service once OaidConnection is bound to it. An empty result
 * counts as a failed fetch.
 */
public interface OaidExtractor {
    String extract(IBinder binder) throws RemoteException;
}
