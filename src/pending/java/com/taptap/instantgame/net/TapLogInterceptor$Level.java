package com.taptap.instantgame.net;

import unnamed.EnumEntryList;
import kotlin.enums.EnumEntriesKt;

/**
 * Declared order is BASIC then HEADERS; entries keeps that order.
 */
public enum TapLogInterceptor$Level {
    BASIC,
    HEADERS;

    private static final EnumEntryList entries = EnumEntriesKt.enumEntries(values());
}
