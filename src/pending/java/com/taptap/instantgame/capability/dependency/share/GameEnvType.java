package com.taptap.instantgame.capability.dependency.share;

import unnamed.EnumEntryList;
import kotlin.enums.EnumEntriesKt;

/**
 * getEntries exposes a list built once from values() at class initialisation.
 */
public enum GameEnvType {
    DEVELOP,
    RELEASE;

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntryList $ENTRIES = EnumEntriesKt.enumEntries(values());
}
