/*
 * Lists leaderboard failures, each pairing a numeric errno with an English message; the
 * constructor stores both and getErrno and getErrMsg read them back unchanged.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LeaderboardErrorCode {
    LEADERBOARD_EXPIRED(500000, "leaderboard expired"),
    LEADERBOARD_NOT_FOUND(500001, "leaderboard not found"),
    LEADERBOARD_PARAMETER_ERROR(500002, "leaderboard id invalid"),
    LEADERBOARD_ID_INVALID(500201, "leaderboard id null or empty");

    LeaderboardErrorCode(int errno, String errMsg) {
        this.errno = errno;
        this.errMsg = errMsg;
    }

    /**
     * Built once at class load from values(), which is already filled because enum constants
     * initialize first; getEntries returns this same list on every call.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private final int errno;
    private final String errMsg;

    public final int getErrno() {
        return this.errno;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }

}
