/*
 * Holds the basic capability error codes, each constant binding a numeric errno to a fixed English
 * message exposed through getErrno and getErrMsg. Codes are grouped by their leading digits:
 * 1011xx for privacy checks, 1021xx for the settings page, 1031xx for applying updates and 1090xx
 * for random value length.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BasicErrorCode {
    INTERFACE_NOT_DECLARED_IN_PRIVACY_AGREEMENT(101100, "interface is not declared in the privacy agreement"),
    PRIVACY_INTERFACE_BANNED(101101, "privacy interface is banned"),
    PRIVACY_PERMISSION_NOT_AUTHORIZED(101102, "privacy permission is not authorized"),
    SETTINGS_PAGE_NOT_FOUND(102101, "settings page not found"),
    APPLY_UPDATE_HAS_BEEN_CALLED(103101, "applyUpdate has been called"),
    UPDATE_NOT_READY(103102, "update is not ready"),
    INVALID_RANDOM_VALUE_LENGTH(109001, "invalid random value length");

    private final int errno;
    private final String errMsg;

    /**
     * Created once at class initialization and shared by every getEntries call.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    BasicErrorCode(int errno, String errMsg) {
        this.errno = errno;
        this.errMsg = errMsg;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }

    public final int getErrno() {
        return this.errno;
    }
}
