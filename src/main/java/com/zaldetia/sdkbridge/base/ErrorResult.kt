/*
 * Builds an ErrorResult from the first element of a ResultObject's argsArray, reading errno,
 * errMsg and errCode and defaulting each missing number to -1. Parsing runs in two guarded stages,
 * so a failure while reading errMsg or errCode still keeps an errno that was already read.
 */
package com.zaldetia.sdkbridge.base

import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.ResultObject

/**
 * 客户端回调 js 事件时携带的结果数据
 */
data class ErrorResult(var errno: Long, var errMsg: String?, var errCode: Long) {
    companion object {
        fun obtainResult(result: ResultObject): ErrorResult {
            var errno = -1L
            var errMsg: String? = null
            var errCode = -1L

            var argsObject: JsonObject? = null

            //解析初始数据
            runCatching {
                argsObject = result.argsArray?.get(0)?.asJsonObject
                errno = argsObject?.get("errno")?.asLong ?: -1

            }.onFailure {
                it.printStackTrace()
                // If the first argument is absent or not a JSON object, all three fields keep
                // their defaults of -1, null and -1.
                return ErrorResult(errno, errMsg, errCode)
            }

            runCatching {
                errMsg = argsObject?.get("errMsg")?.asString
                errCode = argsObject?.get("errCode")?.asLong ?: -1
            }.onFailure {
                it.printStackTrace()
            }

            return ErrorResult(errno, errMsg, errCode)
        }
    }
}
