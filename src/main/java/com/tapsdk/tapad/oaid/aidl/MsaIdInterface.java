package com.tapsdk.tapad.oaid.aidl;

import android.os.IInterface;

/** The MSA id service's binder interface ("com.bun.lib.MsaIdInterface"). */
public interface MsaIdInterface extends IInterface {
}
