/*
 * Holds the info passed when one game navigates to another: both fields are set only in
 * constructors and read through getters, and either may be null.
 */
package com.taptap.instantgame.capability.dependency.bean;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 游戏中跳转游戏的附加信息
 */
@ApiMarker
public final class MiniGameNavData {

    //游戏跳转上报相关信息
    private final FromGameInfo fromGameInfo;

    //游戏跳转时的附加扩展信息
    private final String extraData;

    public MiniGameNavData() {
        // Passes mask 3 (bits 1 and 2 set), so the masked constructor replaces both arguments with
        // null.
        this(null, null, 3, null);
    }

    public final String getExtraData() {
        return this.extraData;
    }

    public final FromGameInfo getFromGameInfo() {
        return this.fromGameInfo;
    }

    @Override
    public String toString() {
        return "MiniGameNavData( extraData=" + this.extraData + ", fromGameInfo=" + this.fromGameInfo + ')';
    }

    public MiniGameNavData(FromGameInfo fromGameInfo, String extraData) {
        this.fromGameInfo = fromGameInfo;
        this.extraData = extraData;
    }

    public MiniGameNavData(FromGameInfo fromGameInfo, String extraData, int mask, DefaultConstructorMarker marker) {
        // Each mask bit overrides one argument: bit 1 nulls fromGameInfo and bit 2 nulls
        // extraData. For example, mask 2 keeps fromGameInfo but nulls extraData.
        this((mask & 1) != 0 ? null : fromGameInfo, (mask & 2) != 0 ? null : extraData);
    }
}
