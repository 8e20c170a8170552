/*
 * Builds a session id from today's date prefix plus a random suffix.
 */
package com.taptap.instantgame.capability.openapis.leaderboard.utils

import java.util.Date
import java.util.TimeZone

object SessionUtils {

    /**
     * sessionId 的生成策略：
     * - 前 6 位为 yyMMdd（GMT+8）
     * - 后接 RandomUtils 生成的随机字串
     */
    fun generateSessionId(): String {
        // with(DateFormatUtils) is required because format is a member extension, callable only
        // with DateFormatUtils as receiver.
        return with(DateFormatUtils) {
            Date().format(timeZone = TimeZone.getTimeZone("GMT+8"))
        } + RandomUtils.INSTANCE.generateRandomStr()
    }
}
