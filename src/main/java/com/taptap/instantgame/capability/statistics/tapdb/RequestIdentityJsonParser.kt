/*
 * Parses an optional JSON object into an identity response using the shared TapJson Gson instance.
 * A null input gives null.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

internal object RequestIdentityJsonParser : (JsonObject?) -> TapDBIdentityResponse? {
    override fun invoke(root: JsonObject?): TapDBIdentityResponse? =
        root?.let {
            try {
                TapJson.json.fromJson(it, TapDBIdentityResponse::class.java)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                // A parse failure is logged and turns into null, the same result as having no
                // response.
                null
            }
        }
}
