package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.constants.ErrorCodeEnum;

/** The SDK's internal failures its observability reports name, with the error code they count under. */
public enum ErrorType {
    FAIL_TO_START_ACTION_VIEW(ErrorCodeEnum.INTERNAL_ERROR, "fail to start action view");

    public final ErrorCodeEnum errorCode;
    public final String description;

    ErrorType(ErrorCodeEnum errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
