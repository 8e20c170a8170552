package com.taptap.instantgame.capability.dependency.tapdb;

import unnamed.EnumEntryFactory;
import unnamed.EnumEntryList;

/**
 * NONE means the foreground state did not change and nothing is sent.
 */
public enum TapDBPlayingTransition {
    NONE,
    ENTER_FOREGROUND,
    ENTER_BACKGROUND;

    private static final EnumEntryList $ENTRIES = EnumEntryFactory.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
