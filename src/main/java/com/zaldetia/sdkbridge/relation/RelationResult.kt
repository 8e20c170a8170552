/*
 * Wraps a relation reply as an optional JSON string. obtain keeps the first argument of a
 * ResultObject only if it is a JSON object and extracts the payload with toDataJson; any exception
 * along the way gives null dataJson.
 */
package com.zaldetia.sdkbridge.relation

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.ResultObject

data class RelationResult(
    val dataJson: String?,
) {
    companion object {
        internal fun obtain(result: ResultObject): RelationResult {
            val dataJson = runCatching {
                result.argsArray
                    ?.firstOrNull()
                    ?.let { element ->
                        (element as? JsonObject)?.getAsJsonObject()
                    }
                    .toDataJson()
            }.getOrNull()
            return RelationResult(dataJson)
        }

        /**
         * 优先取 dataJson，其次取 data；两者都没有时返回去掉错误字段后的剩余内容。
         */
        private fun JsonObject?.toDataJson(): String? {
            val jsonObject = this ?: return null
            return when {
                // A present key wins even when its value is JSON null, which then yields null.
                // Example: {"data":{"n":1}} gives {"n":1}, while {"errno":0,"errMsg":"ok"} is
                // empty after removal and gives null.
                jsonObject.get("dataJson") != null -> {
                    jsonObject.get("dataJson")
                        ?.takeUnless { it is JsonNull }
                        ?.getAsString()
                }

                jsonObject.get("data") != null -> {
                    jsonObject.get("data")
                        ?.takeUnless { it is JsonNull }
                        ?.toString()
                }

                else -> {
                    jsonObject.deepCopy().apply {
                        remove("errno")
                        remove("errCode")
                        remove("errMsg")
                    }.takeIf { it.size() > 0 }
                        ?.toString()
                }
            }
        }
    }
}
