/*
 * Network timing markers with codes 1101 to 1106, set up as start/end pairs for request, upload
 * and download. Each constant stores a code and an isStart flag, built the same way as
 * LaunchOption.
 */
package com.taptap.instantgame.capability.dependency.statistics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 网络性能指标上报类型
 */
public enum NetworkOption {
    /**
     * 请求开始
     */
    REQUEST_START(1101, false, 2, null),
    /**
     * 请求结束
     */
    REQUEST_END(1102, false),
    /**
     * 上传开始
     */
    UPLOAD_START(1103, false, 2, null),
    /**
     * 上传结束
     */
    UPLOAD_END(1104, false),
    /**
     * 下载开始
     */
    DOWN_START(1105, false, 2, null),
    /**
     * 下载结束
     */
    DOWN_END(1106, false);

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final boolean isStart;

    public final int getCode() {
        return code;
    }

    public final boolean isStart() {
        return isStart;
    }

    private NetworkOption(int code, boolean isStart) {
        this.code = code;
        this.isStart = isStart;
    }

    // isStart defaults to true when bit 2 of the mask is set
    NetworkOption(int code, boolean isStart, int mask, DefaultConstructorMarker marker) {
        // Mask 2 makes REQUEST_START, UPLOAD_START and DOWN_START start markers, while the three
        // _END constants keep false.
        this(code, (mask & 2) != 0 ? true : isStart);
    }
}
