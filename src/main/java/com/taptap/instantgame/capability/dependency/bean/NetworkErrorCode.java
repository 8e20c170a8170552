/*
 * Lists network, request, download and socket failures as errno-message pairs; the constructor
 * stores both and the getters return them unchanged. No lookup from errno to constant exists here,
 * so finding one by number means scanning getEntries or values.
 */
package com.taptap.instantgame.capability.dependency.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NetworkErrorCode {
    /**
     * 6000xx covers general failures of the network layer, from domain list checks to redirect and
     * task limits.
     */
    UNKNOWN_NETWORK_ERROR(600000, "unknown network error"),
    CRONET_COMPONENT_ERROR(600001, "cronet component error"),
    URL_NOT_IN_DOMAIN_LIST(600002, "url not in domain list"),
    NETWORK_INTERRUPTED_ERROR(600003, "network interrupted error"),
    NETWORK_LOGIC_ERROR(600004, "network logic error"),
    NETWORK_ARGV_ERROR(600005, "network argv error"),
    NETWORK_SYSTEM_ERROR(600006, "network system error"),
    NETWORK_EXCEED_MAX_TASK_COUNT(600007, "network exceed max task count"),
    NETWORK_REACH_MAX_REDIRECT_COUNT(600008, "network reach the max redirect count"),
    INVALID_URL(600009, "invalid URL"),
    INVALID_REQUEST_DATA(600010, "invalid request data"),
    URL_VALIDATE_ERROR(600011, "url validate error"),
    /**
     * 6020xx covers generic request failures, including server HTTP errors.
     */
    UNKNOWN_NETWORK_REQUEST_ERROR(602000, "unknown network request error"),
    REQUEST_SYSTEM_ERROR(602001, "request system error"),
    REQUEST_SERVER_HTTP_ERROR(602002, "request server http error"),
    /**
     * 6021xx covers HTTP DNS service failures such as quota, expiry, timeouts and empty results.
     */
    NOT_BUY_HTTPDNS_SERVICE(602101, "not buy httpdns service"),
    SERVICE_EXPIRED(602102, "service expired"),
    NO_ENOUGH_HTTPDNS_QUOTA(602103, "no enough httpdns quota"),
    EMPTY_SERVICER_RETURN(602104, "empty servicer return"),
    TIME_OUT_WHEN_REQUEST_SERVICER(602105, "time-out when request servicer"),
    INVALID_SERVICER_RESPONSE(602106, "invalid servicer response"),
    EMPTY_DOMAIN_HTTPDNS_RESULT(602107, "empty domain httpdns result"),
    NOT_VALID_SERVICE_ID(602108, "not valid service id"),
    /**
     * 6023xx covers native buffer conversion, socket binding and UTF-8 decoding of response data.
     */
    CONVERT_NATIVE_BUFFER_PARAMETER_FAIL(602300, "convert native buffer parameter fail. native buffer exceed size limit"),
    BIND_SOCKET_DEPENDENCY_UNAVAILABLE(602301, "bind socket dependency is unavailable"),
    RESPONSE_DATA_CONVERT_UTF8_FAIL(602302, "response data convert to UTF8 fail"),
    /**
     * 6031xx covers platform support and download task parameters; 6033xx below covers saving
     * downloaded files.
     */
    IOS_NOT_SUPPORTED(603101, "iOS not supported"),
    ANDROID_NOT_SUPPORTED(603102, "android not supported"),
    PARAMETER_ERROR_REQUIRE_PACKAGE_NAME(603103, "parameter error: require packageName or packageNameArray"),
    PARAMETER_ERROR_REQUIRE_DOWNLOAD_ID(603104, "parameter error: require downloadId or downloadIdArray or appIdArray"),
    ABORT_DOWNLOAD_TASK(603105, "abort download task"),
    DOWNLOAD_SAVE_FILE_ERROR(603300, "download save file error"),
    EXCEED_MAX_FILE_SIZE(603301, "exceed max file size"),
    FILE_DATA_IS_EMPTY(603302, "file data is empty"),
    PERMISSION_DENIED_CANNOT_OPEN_FILE(603303, "permission denied can not open file filepath"),
    /**
     * 605103 and 606101 stand alone, for WebSocket connect and mDNS resolve failures.
     */
    WEBSOCKET_CONNECT_FAIL(605103, "WebSocket connect is fail"),
    /**
     * This message holds a %d placeholder, so getErrMsg returns a format pattern rather than
     * finished text.
     */
    MDNS_RESOLVE_SYSTEM_ERROR(606101, "mdns resolve system error:%d");

    NetworkErrorCode(int errno, String errMsg) {
        this.errno = errno;
        this.errMsg = errMsg;
    }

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
