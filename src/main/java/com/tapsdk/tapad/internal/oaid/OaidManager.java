package com.tapsdk.tapad.internal.oaid;

/** The process's one OAID manager. */
public final class OaidManager {
    public static final OaidAggregator instance = new OaidAggregator();

    private OaidManager() {
    }
}
