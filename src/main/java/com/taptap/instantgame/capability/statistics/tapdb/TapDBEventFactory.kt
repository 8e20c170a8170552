/*
 * Builds the JSON records sent to TapDB for a runtime session: a device update saying a user
 * exists, a play_game track with a duration, a charge track for purchases, and generic tracks.
 * playGame and purchased check their inputs and then delegate to track, which normalizes the name,
 * merges sanitized caller properties with session fields and wraps them with device and identity
 * fields. Builders return null instead of throwing when input is rejected.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject

internal object TapDBEventFactory {
    /**
     * Trims and lowercases the engine type, folds the listed aliases into tapmaker and maps blank
     * to unknown; " GAME_TOOL " becomes tapmaker.
     */
    private fun String.normalizedEngineType(): String =
        when (val normalized = trim().lowercase()) {
            "tapmaker", "dradabex", "gametool", "game_tool" -> "tapmaker"
            "" -> "unknown"
            else -> normalized
        }

    /**
     * Builds an update record rather than a track, so it has no event index or timestamp and never
     * returns null.
     */
    fun deviceHasUserUpdate(
        runtime: TapDBRuntimeSession,
        deviceId: String,
    ): JsonObject = JsonObject().apply {
        addProperty("type", "update")
        addProperty("mini_app_id", runtime.descriptor.miniAppId)
        addProperty("device_id", deviceId)
        runtime.currentTapTapId()?.let { addProperty("tapdb_taptap_id", it) }
        add(
            "properties",
            JsonObject().apply { addProperty("has_user", true) },
        )
    }

    fun playGame(
        runtime: TapDBRuntimeSession,
        deviceId: String,
        installUuid: String,
        durationSeconds: Long,
        timestampMs: Long,
        logId: String,
    ): JsonObject? {
        // No play_game event is built without a current user id or for a non-positive duration.
        if (runtime.currentUserId() == null || durationSeconds <= 0L) return null
        return track(
            runtime = runtime,
            deviceId = deviceId,
            installUuid = installUuid,
            name = "play_game",
            properties = JsonObject().apply { addProperty("duration", durationSeconds) },
            timestampMs = timestampMs,
            logId = logId,
        )
    }

    fun purchased(
        runtime: TapDBRuntimeSession,
        deviceId: String,
        installUuid: String,
        orderId: String,
        product: String,
        amount: Double,
        currencyType: String,
        payment: String,
        properties: JsonObject?,
        timestampMs: Long,
        logId: String,
    ): JsonObject? {
        val normalizedOrderId = TapDBEventValidator.normalizedRequiredString(orderId) ?: return null
        val normalizedProduct = TapDBEventValidator.normalizedRequiredString(product) ?: return null
        val normalizedCurrency = TapDBEventValidator.normalizedRequiredString(currencyType) ?: return null
        val normalizedPayment = TapDBEventValidator.normalizedRequiredString(payment) ?: return null
        if (!TapDBEventValidator.isValidAmount(amount)) return null

        // These five fields are added after sanitizing, so they replace any caller property with
        // the same key.
        val props = TapDBEventValidator.sanitizeProperties(properties).apply {
            addProperty("order_id", normalizedOrderId)
            addProperty("product", normalizedProduct)
            addProperty("amount", amount)
            addProperty("currency_type", normalizedCurrency)
            addProperty("payment", normalizedPayment)
        }
        return track(runtime, deviceId, installUuid, "charge", props, timestampMs, logId)
    }

    fun track(
        runtime: TapDBRuntimeSession,
        deviceId: String,
        installUuid: String,
        name: String,
        properties: JsonObject?,
        timestampMs: Long,
        logId: String,
    ): JsonObject? {
        // All checks come before runtime.nextEventIndex() is called, so a rejected event never
        // reaches it.
        val normalizedName = TapDBEventValidator.normalizedEventName(name) ?: return null
        if (deviceId.isBlank() || runtime.descriptor.miniAppId.isBlank()) return null
        // Session fields are written after the caller's properties, so keys such as timestamp,
        // event_index and os always carry the session's values.
        val props = TapDBEventValidator.sanitizeProperties(properties).apply {
            addProperty("timestamp", timestampMs)
            addProperty("os", "Android")
            addProperty("mini_game_engine_type", runtime.descriptor.engineType.normalizedEngineType())
            addProperty("session_uuid", runtime.descriptor.sessionUuid)
            addProperty("event_index", runtime.nextEventIndex())
            addProperty("t_log_id", logId)
            runtime.descriptor.sdkVersion.takeIf { it.isNotBlank() }?.let {
                addProperty("sdk_version", it)
            }
            runtime.descriptor.hostVersion.takeIf { it.isNotBlank() }?.let {
                addProperty("app_version", it)
            }
        }
        return JsonObject().apply {
            addProperty("type", "track")
            addProperty("name", normalizedName)
            addProperty("mini_app_id", runtime.descriptor.miniAppId)
            addProperty("device_id", deviceId)
            // user_id and tapdb_taptap_id are left out, not set to null, when the session has
            // none.
            runtime.currentUserId()?.let { addProperty("user_id", it) }
            runtime.currentTapTapId()?.let { addProperty("tapdb_taptap_id", it) }
            add("properties", props)
        }
    }
}
