/*
 * Immutable outcome of initialising online battle: a success flag plus an error code and message,
 * which the constructor accepts as null.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import unnamed.CodeUtils;

/**
 * 联机对战初始化结果
 */
public final class OnlineBattleInitResult {

    /**
     * 初始化是否成功
     */
    private final boolean success;

    /**
     * 错误码
     */
    private final Integer errCode;

    /**
     * 错误信息
     */
    private final String errMsg;

    public OnlineBattleInitResult(boolean success, Integer errCode, String errMsg) {
        this.success = success;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * 错误码
     */
    public final Integer getErrCode() {
        return this.errCode;
    }

    /**
     * 错误信息
     */
    public final String getErrMsg() {
        return this.errMsg;
    }

    /**
     * 初始化是否成功
     */
    public final boolean getSuccess() {
        return this.success;
    }

    @Override
    public String toString() {
        boolean success = this.success;
        Integer errCode = this.errCode;
        String errMsg = this.errMsg;
        // The StringBuilder chain covers success and errCode, so a null errCode prints as the word
        // null; appendTwo is given errMsg and the closing bracket.
        return CodeUtils.appendTwo(new StringBuilder("[success=").append(success).append(", errCode=").append(errCode)
                .append(", errMsg="), errMsg, "]");
    }
}
