/*
 * Three-valued result of an enqueue attempt, with getEntries exposing the constants as Kotlin enum
 * entries in declaration order.
 */
package com.taptap.instantgame.capability.statistics.tapdb;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TapDBEnqueueResult {
    ENQUEUED,
    FULL,
    CLOSED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
