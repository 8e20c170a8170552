package com.taptap.instantgame.net;

import unnamed.CoreUtils;
import unnamed.EnumEntryList;

/**
 * Declared order is BASIC then HEADERS; entries keeps that order.
 */
public enum TapLogInterceptor$Level {
    BASIC,
    HEADERS;

    private static final EnumEntryList entries = CoreUtils.enumEntriesList(values());
}
