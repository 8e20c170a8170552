/*
 * Holds an error code and message for an online battle failure and converts them to a JsonBuilder
 * under the keys errno and errMsg. Both values may be null and cannot change after construction.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonBuilder;
import unnamed.ApiMarker;

/**
 * 联机对战错误信息
 */
@ApiMarker
public final class BattleErrorInfo {
    /**
     * 错误码
     */
    private final Integer code;

    /**
     * 错误信息
     */
    private final String msg;

    public BattleErrorInfo() {
        // Mask 3 sets bits 1 and 2, so both code and msg end up null.
        this(null, null, 3, null);
    }

    public BattleErrorInfo(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    // Default-argument constructor: each set bit in mask replaces that argument with null
    public BattleErrorInfo(Integer code, String msg, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : code, (mask & 2) != 0 ? null : msg);
    }

    public final Integer getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final JsonBuilder toJrObject() {
        JsonBuilder json = new JsonBuilder(0);
        // putNumber takes the value before the key, the reverse of the putString call below.
        json.putNumber(this.code, "errno");
        json.putString("errMsg", this.msg);
        return json;
    }

    @Override
    public String toString() {
        return "[code=" + this.code + ", msg=" + this.msg + "]";
    }
}
