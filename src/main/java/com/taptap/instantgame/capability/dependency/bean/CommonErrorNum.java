/*
 * Enumerates common error numbers, each constant carrying an errno and a short English message
 * read through getErrno and getErrMsg. Zero is success and 1 is cancellation, 3-6 cover
 * permission, internal, timeout and scope failures, 100-112 cover the jsapi-prefixed call
 * failures, and 1000-1027 cover server-side responses. Errno values are not unique here, so a
 * caller cannot map an errno back to a single constant.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CommonErrorNum {
    OK (0, "ok"),
    CANCEL (1, "cancel"),
    SYSTEM_PERMISSION_DENIED (3, "system permission denied"),
    INTERNAL_ERROR (4, "internal error"),
    TIME_OUT (5, "time out"),
    SCOPE_UNAUTHORIZED (6, "scope unauthorized"),
    JSAPI_NOT_SUPPORTED (100, "jsapi not supported"),
    JSAPI_INVALID_REQUEST_DATA (101, "jsapi invalid request data"),
    JSAPI_NO_PERMISSION (102, "jsapi has no permission"),
    JSAPI_USER_AUTHORIZE_DENIED (103, "jsapi user authorize denied"),
    /**
     * JSAPI_USER_PRIVACY_DENIED, JSAPI_USER_CLICK_BEFORE_RESOLVE and
     * JSAPI_USER_NOT_AUTHORIZE_IN_GAP all report errno 104 and differ only in errMsg. Code that
     * branches on the numeric value alone sees the three as one case; compare the enum constant
     * itself to tell them apart.
     */
    JSAPI_USER_PRIVACY_DENIED (104, "privacy permission is not authorized"),
    JSAPI_USER_CLICK_BEFORE_RESOLVE (104, "click action before resolve is needed"),
    JSAPI_USER_NOT_AUTHORIZE_IN_GAP (104, "privacy permission is not authorized in gap"),
    /**
     * The sequence skips 105 and 107, as well as 2 earlier, so no constant reports those numbers.
     */
    JSAPI_INVALID_INDEX (106, "invalid jsapi index"),
    CGI_FAILED_FOR_NETWORK_ISSUES (108, "cgi failed for network issues"),
    CGI_FAILED_FOR_RESPONSE_NULL (109, "cgi failed for response null"),
    SCOPE_OR_SCOPE_LIST_EMPTY (110, "scope or scope list empty"),
    OOM_OCCURS (111, "oom occurs"),
    API_SCOPE_NOT_DECLARED (112, "api scope is not declared in the privacy agreement"),
    /**
     * From 1000 upward the numbers run without gaps through 1027, one per server-side condition.
     */
    SERVER_SYSTEM_ERROR (1000, "server system error"),
    WX_INVALID_REQUEST_PARAMETER (1001, "invalid request parameter"),
    WX_EMPTY_REQUEST (1002, "empty request"),
    WX_MEET_SERVER_FREQUENCY_LIMIT (1003, "meet server frequency limit"),
    WX_INVALID_OPENID (1004, "invalid openid"),
    WX_INVALID_APPID (1005, "invalid appid"),
    WX_INSERT_DATA_FAILED (1006, "insert data failed"),
    WX_GET_NO_DATA (1007, "get no data"),
    WX_UPDATE_DATA_FAILED (1008, "update data failed"),
    WX_DATA_EXPIRED (1009, "data expired"),
    WX_DATA_DELETED (1010, "data deleted"),
    WX_INVALID_USER_ID (1011, "invalid user id"),
    WX_API_NEED_POST_METHOD (1012, "api need post method"),
    WX_API_NEED_GET_METHOD (1013, "api need get method"),
    WX_INVALID_USER_TICKET (1014, "invalid user ticket"),
    WX_INVALID_API (1015, "invalid api"),
    WX_NO_WEBSOCKET_CONN_INFO (1016, "no websocket conn info"),
    WX_MEM_ERR (1017, "mem err"),
    WX_DUPLICATED_UUID (1018, "duplicated uuid"),
    WX_NOT_FRIEND (1019, "not friend"),
    WX_CODE_ALREADY_USED (1020, "code already used"),
    WX_CODE_EXPIRED (1021, "code expired"),
    WX_INVALID_JSON (1022, "invalid json"),
    WX_INVALID_STATE (1023, "invalid state"),
    WX_INVALID_PLUGIN_APPID (1024, "invalid plugin appid"),
    WX_PRIVACY_USAGE_NOT_ANNOUNCE (1025, "please go to mp to announce your privacy usage"),
    WX_WXGAME_APPID_PRIVACY_API_BANNED (1026, "wxgame appid privacy api banned"),
    WX_PRIVACY_NO_API_PERMISSION (1027, "miniapp no privacy api permission");

    private final int errno;
    private final String errMsg;

    /**
     * Created once from values() at class load, so every getEntries call returns the same list.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    CommonErrorNum(int errno, String errMsg) {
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
