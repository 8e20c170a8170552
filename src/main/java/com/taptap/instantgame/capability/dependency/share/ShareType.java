/*
 * Eight share targets as an enum; getEntries returns the EnumEntries list built once from
 * values(), in declaration order.
 */
package com.taptap.instantgame.capability.dependency.share;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShareType {
    SHARE_FRIEND,
    WEIXIN,
    QQ,
    WEIXIN_CIRCLE,
    QZONE,
    WEIBO,
    SYSTEM,
    COPY_LINK;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
