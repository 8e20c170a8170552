/*
 * Enumerates achievement kinds, each carrying a lowercase string value.
 */
package com.taptap.instantgame.capability.openapis.achievement;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TapTapAchievementType {
    NORMAL("normal"),
    PLATINUM("platinum");

    /**
     * Built once from values(), so getEntries returns one shared read-only list rather than
     * copying the array on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    TapTapAchievementType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
