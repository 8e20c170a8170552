/*
 * Immutable snapshot of per-runtime statistics state: mini app, session, device and install
 * identifiers, an event index, accumulated duration, foreground and login-queue flags, an optional
 * settlement user, an update timestamp and an optional taptapId.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

internal data class TapDBRuntimeEntity(
    val runtimeId: String,
    val miniAppId: String,
    val region: String,
    val engineType: String,
    val sessionUuid: String,
    val sdkVersion: String,
    val hostVersion: String,
    val deviceId: String,
    val installUuid: String,
    val eventIndex: Long,
    val durationMillis: Long,
    val isForeground: Boolean,
    val deviceLoginQueued: Boolean,
    val settlementUserId: String?,
    val updatedAt: Long,
    val taptapId: String? = null,
)
