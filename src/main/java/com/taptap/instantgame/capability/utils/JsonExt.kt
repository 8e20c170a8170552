/*
 * Escapes special characters in strings for use inside JSON string literals, and serializes
 * objects through TapJson. On a serialization failure it logs the error and returns a fixed error
 * text instead of throwing.
 */
package com.taptap.instantgame.capability.utils

import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

fun String.escapeJsonString(): String {
    // Backslashes are replaced first, so the backslashes added by later replacements are not
    // doubled.
    return this
        .replace("\\", "\\\\")       // 转义反斜杠
        .replace("\"", "\\\"")       // 转义双引号
        .replace("\n", "\\n")        // 转义换行符
        .replace("\r", "\\r")        // 转义回车符
        .replace("\t", "\\t")        // 转义制表符
        .replace("\b", "\\b")        // 转义退格符
        .replace("\u000C", "\\f")    // 转义换页符
}

internal inline fun <reified T> T.toJson(): String {
    return try {
        TapJson.json.toJson(this)
    } catch (e: Exception) {
        TapLogger.loge(tag = "TapJson", throwable = e)
        null
    } ?: "json convert error"
}
