package com.tapsdk.tapad.constants;

/**
 * The error codes the SDK's own ad formats report to the publisher's listeners. The core's
 * non-positive codes map onto these; the values themselves are this SDK's, not the core's.
 */
public enum ErrorCodeEnum {
    NETWORK_ERROR(1, "network error"),
    NO_AD_FILL(2, "no ad fill"),
    LOAD_FAILED(3, "ad load failed"),
    INTERNAL_ERROR(4, "internal error");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The constant with this code; an unknown code reads as LOAD_FAILED. */
    public static ErrorCodeEnum fromCode(int code) {
        for (ErrorCodeEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return LOAD_FAILED;
    }
}
