package com.tapsdk.tapad.internal.runtime;

import org.json.JSONObject;

/**
 * A runtime call's answer: code 0 with its data, or a negative error code with empty data.
 */
public final class ApiResult {
    public final int code;
    public final JSONObject data;

    public ApiResult(int code) {
        this.code = code;
        this.data = new JSONObject();
    }

    public ApiResult(JSONObject data) {
        this.code = 0;
        this.data = data == null ? new JSONObject() : data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
