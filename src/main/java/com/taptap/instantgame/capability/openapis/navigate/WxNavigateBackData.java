/*
 * Immutable holder for an optional extra-data string passed back on navigation; it is null when
 * the no-argument constructor is used.
 */
package com.taptap.instantgame.capability.openapis.navigate;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WxNavigateBackData {
    private final String extraData;


    public final String getExtraData() {
        return this.extraData;
    }

    public WxNavigateBackData(String extraData) {
        this.extraData = extraData;
    }

    public WxNavigateBackData() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    public WxNavigateBackData(String extraData, int mask, DefaultConstructorMarker marker) {
        // Bit 0 of mask set means the argument was omitted, so null is used; the no-argument
        // constructor passes mask 1, which gives extraData null.
        this((mask & 1) != 0 ? null : extraData);
    }

}
