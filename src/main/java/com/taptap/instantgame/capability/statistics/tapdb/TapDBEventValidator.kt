/*
 * Normalizes and bounds-checks values before they go into TapDB events: required strings are
 * trimmed and length-limited, ids are checked against fixed formats, amounts are range-checked,
 * and property objects are reduced to flat primitive values.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal object TapDBEventValidator {
    private const val MAX_STRING_LENGTH = 4096
    private const val MAX_NAME_LENGTH = 256
    private val userIdRegex = Regex("^[a-zA-Z0-9_\\-+/=.,:]{1,160}$")
    private const val MAX_AMOUNT = 100_000_000_000.0

    fun isValidAmount(amount: Double): Boolean =
        amount.isFinite() && amount > 0.0 && amount <= MAX_AMOUNT

    fun normalizedEventName(value: String?): String? = normalizedRequiredString(value, MAX_NAME_LENGTH)

    fun normalizedRequiredString(value: String?, maxLength: Int = MAX_STRING_LENGTH): String? =
        value?.trim()
            ?.takeIf { it.isNotEmpty() && it.length <= maxLength }

    /**
     * Accepts 1 to 160 decimal digits, not all zeros, after trimming; "007" passes, "000" does
     * not.
     */
    fun normalizedTapTapId(value: String?): String? =
        value?.trim()
            ?.takeIf { it.length in 1..160 && it.all { char -> char in '0'..'9' } && it.any { char -> char != '0' } }

    /**
     * This one does not trim; the value must already match the regex of 1 to 160 allowed
     * characters.
     */
    fun normalizedUserId(value: String?): String? =
        value?.takeIf { userIdRegex.matches(it) }

    /**
     * Drops blank, overlong or reserved keys, non-primitive values including JSON null, non-finite
     * numbers and strings over 4096 chars; keys that trim to the same name overwrite each other.
     */
    fun sanitizeProperties(properties: JsonObject?): JsonObject {
        val output = JsonObject()
        properties?.entrySet()?.forEach { (key, value) ->
            val normalizedKey = key.trim()
            if (
                normalizedKey.isEmpty() ||
                normalizedKey.length > MAX_NAME_LENGTH ||
                normalizedKey == "install_uuid" ||
                normalizedKey == "tapdb_taptap_id"
            ) {
                return@forEach
            }
            if (value !is JsonPrimitive) return@forEach
            when {
                value.isBoolean -> output.addProperty(normalizedKey, value.asBoolean)
                value.isNumber -> {
                    val number = value.asNumber.toDouble()
                    if (number.isFinite()) output.addProperty(normalizedKey, value.asNumber)
                }
                value.isString -> if (value.asString.length <= MAX_STRING_LENGTH) {
                    output.addProperty(normalizedKey, value.asString)
                }
                else -> Unit
            }
        }
        return output
    }
}
