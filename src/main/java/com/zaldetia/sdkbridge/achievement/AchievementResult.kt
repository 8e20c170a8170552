/*
 * Turns a bridge callback into an AchievementResult by reading the achievement object from the
 * second argument slot. Anything missing or unreadable falls back to null for text fields and zero
 * for numbers.
 */
package com.zaldetia.sdkbridge.achievement

import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.ResultObject

data class AchievementResult(
    var achievementId: String?,
    var achievementName: String?,
    var achievementType: Int,
    var currentStep: Long
) {

    companion object {
        fun obtainResult(result: ResultObject): AchievementResult {
            var id: String? = null
            var name: String? = null
            var type = 0
            var currentStep = 0L
            try {
                // With args [x, {"achievementId":"a1","currentStep":3}], the result is id a1, name
                // null, type 0 and step 3. An array shorter than two entries throws here; the
                // catch below then leaves every field at its default.
                val achievement: JsonObject? = result.argsArray?.get(1)?.asJsonObject
                id = achievement?.get("achievementId")?.asString
                name = achievement?.get("achievementName")?.asString
                achievement?.get("achievementType")?.let { type = it.asInt }
                achievement?.get("currentStep")?.let { currentStep = it.asLong }
            } catch (e: Throwable) {
                // Fields read before the failure keep the values they were given.
                e.printStackTrace()
            }

            return AchievementResult(id, name, type, currentStep)
        }
    }
}
