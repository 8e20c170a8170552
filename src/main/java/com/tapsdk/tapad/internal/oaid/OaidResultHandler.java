package com.tapsdk.tapad.internal.oaid;

/** Hears the MSA client's init outcome (a failed or interrupted init is an error OaidInfo). */
public interface OaidResultHandler {
    void onResult(OaidInfo info);
}
