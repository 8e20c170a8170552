/*
 * Result of a lifecycle-state update: NONE when the foreground flag is unchanged, otherwise the
 * direction it moved.
 */
package com.taptap.instantgame.capability.dependency.tapdb;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TapDBPlayingTransition {
    NONE,
    ENTER_FOREGROUND,
    ENTER_BACKGROUND;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
