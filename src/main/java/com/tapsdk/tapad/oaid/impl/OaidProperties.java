package com.tapsdk.tapad.oaid.impl;

/**
 * The OAID values the process holds outside the manager: the settings OAID and the two vendor ids
 * the last fetch left, and whether collection is switched on. Cleared when collection is refused.
 */
public final class OaidProperties {
    public static volatile String primaryId = "";
    public static volatile String secondaryId = "";
    public static volatile String oaid = "";
    public static boolean enabled;

    private OaidProperties() {
    }
}
