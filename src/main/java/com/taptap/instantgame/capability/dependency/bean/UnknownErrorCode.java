/*
 * Lists error codes for failures outside the protocol set, each pairing an errno with a fixed
 * message in the same shape as OpenProtocolErrorCode. The entries list is built once from
 * values(), in declaration order.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UnknownErrorCode {
    INVALID_STYLE(500001, "invalid style"),
    REQUIRE_ABSOLUTE_PATH(505101, "require absolute path"),
    INVOKE_TOO_FREQUENTLY(510001, "invoke too frequently"),
    INVALID_TEXT(510101, "invalid text");
    
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String errMsg;
    private final int errno;

    /**
     * Stores both values unchanged; getErrno and getErrMsg simply return them.
     */
    private UnknownErrorCode(int errno, String err) {
        this.errno = errno;
        this.errMsg = err;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getErrMsg() {
        return this.errMsg;
    }

    public final int getErrno() {
        return this.errno;
    }
}
