/*
 * Immutable holder for an optional list of app ids and an optional extra-data string used in
 * navigation; both are null when the no-argument constructor is used.
 */
package com.taptap.instantgame.capability.openapis.navigate;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WxNavigateData {
    private final List<String> appIdList;
    private final String extraData;


    public final List<String> getAppIdList() {
        return this.appIdList;
    }

    public final String getExtraData() {
        return this.extraData;
    }

    public WxNavigateData(List<String> appIdList, String extraData) {
        this.appIdList = appIdList;
        this.extraData = extraData;
    }

    public WxNavigateData() {
        this((List) null, (String) null, 3, (DefaultConstructorMarker) null);
    }

    public WxNavigateData(List appIdList, String extraData, int mask, DefaultConstructorMarker marker) {
        // Bit 0 of mask drops appIdList and bit 1 drops extraData; the no-argument constructor
        // passes 3 (binary 11), so both fields end up null. A mask of 2 would keep appIdList and
        // null only extraData.
        this((mask & 1) != 0 ? null : appIdList, (mask & 2) != 0 ? null : extraData);
    }
}
