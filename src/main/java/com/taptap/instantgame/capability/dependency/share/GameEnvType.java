/*
 * Two-value environment enum, DEVELOP and RELEASE, whose getEntries returns the EnumEntries built
 * once from values().
 */
package com.taptap.instantgame.capability.dependency.share;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GameEnvType {
    DEVELOP,
    RELEASE;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
