/*
 * Two log detail levels, with their entries list built once from values().
 */
package com.taptap.instantgame.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TapLogLevel {
    BASIC,
    HEADERS;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
