/*
 * Lists protocol error codes, each pairing a numeric errno with a fixed lowercase message that
 * callers read through the two getters. The entries list is built once at class initialisation
 * from values(), so it keeps the declaration order of the constants. Nothing here maps an errno
 * back to a constant, so that lookup has to be done by walking entries.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OpenProtocolErrorCode {
    APPID_NO_ENOUGH_QUOTA(1400001, "appid no enough quota"),
    WXA_LOGIN_BLOCKED(1402101, "wxa login is blocked"),
    INVALID_FINDER_USERNAME(1416100, "invalid finder username"),
    GET_FINDER_INFO_FAILED(1416101, "get finder info failed"),
    INVALID_FINDER_FEED_ID(1416102, "invalid finder feed id"),
    NOT_SAME_CONTRACTOR(1416103, "not same contractor"),
    EMPTY_FINDER_INFO(1416104, "empty finder info"),
    GET_PARTIALLY_VISIBLE_FINDER_INFO(1416105, "get partially visible finder info"),
    INVALID_FINDER_TOKEN(1416106, "invalid finder token"),
    APPID_TOKEN_NO_PERMISSION(1416107, "appid token no permission"),
    PARSE_TOKEN_FAILED(1416108, "parse token failed"),
    USER_TOKEN_HIT_SPAM_LIMIT(1416109, "user token hit spam limit"),
    /**
     * Shares its message text with NOT_SAME_CONTRACTOR but has a different errno, so errMsg alone
     * cannot tell these two constants apart.
     */
    NOT_SAME_CONTRACTOR_QY(1420103, "not same contractor"),
    USER_GET_PHONE_NUMBER_BLOCKED(1421102, "user getPhoneNumber is blocked");
    
    /**
     * Filled from values() during static initialisation, after every constant has been
     * constructed.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String errMsg;
    private final int errno;

    private OpenProtocolErrorCode(int errno, String err) {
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
