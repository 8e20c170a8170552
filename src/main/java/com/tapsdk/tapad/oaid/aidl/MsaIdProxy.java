package com.tapsdk.tapad.oaid.aidl;

import android.os.IBinder;

/** Calls the MSA id service through its binder (transaction 1 isSupported, 3 the OAID). */
public final class MsaIdProxy implements MsaIdInterface {
    public final IBinder remote;

    public MsaIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
