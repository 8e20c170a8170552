package com.tapsdk.tapad.internal.oaid;

/** Hears an MSA OAID fetch's outcome and the OAID ("" unless the outcome is a success). */
public interface OaidCallback {
    void onResult(OaidInfo info, String oaid);
}
