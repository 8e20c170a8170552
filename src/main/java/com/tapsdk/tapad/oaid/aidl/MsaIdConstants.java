package com.tapsdk.tapad.oaid.aidl;

/** The version of the MSA id service interface these transactions follow. */
public final class MsaIdConstants {
    public static final int version = 1;

    private MsaIdConstants() {
    }
}
