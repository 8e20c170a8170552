/*
 * Gives each of four tracking actions a fixed string, read through getValue.
 */
package com.taptap.instantgame.capability.openapis.cloudsave.track;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CloudSaveTrackAction {
    INIT("miniAppCloudSaveApiInit"),
    API_START("miniAppCloudSaveApiStart"),
    API_SUCCESS("miniAppCloudSaveApiSuccess"),
    API_FAIL("miniAppCloudSaveApiFail");
    
    /**
     * Built once at class load from values(), so the list holds all four constants in declaration
     * order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    private CloudSaveTrackAction(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}
