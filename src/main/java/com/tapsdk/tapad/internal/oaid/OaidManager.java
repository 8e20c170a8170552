package com.tapsdk.tapad.internal.oaid;

/** The process's one OAID manager. */
public final class OaidManager {
    public static final OaidManager2 instance = new OaidManager2();

    private OaidManager() {
    }
}
