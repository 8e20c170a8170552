package com.taptap.instantgame.capability.statistics.tapdb;

import unnamed.CoreUtils;
import kotlin.enums.EnumEntries;

public enum TapDBEnqueueResult {
    ENQUEUED,
    FULL,
    CLOSED;

    /**
     * Built once, so getEntries() returns the same list on every call.
     */
    private static final EnumEntries $ENTRIES = CoreUtils.enumEntriesList(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
