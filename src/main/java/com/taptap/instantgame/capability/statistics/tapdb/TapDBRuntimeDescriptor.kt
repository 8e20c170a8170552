/*
 * Builds fixed per-session metadata for a mini app. The factory resolves the session UUID from a
 * runtime id through TapDBRuntimeId and copies the remaining values unchanged. Creation fails,
 * returning null, when no session id can be found for the pair.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.dependency.tapdb.TapDBRuntimeId

/**
 * Frozen metadata captured for a runtime session.
 */
internal data class TapDBRuntimeDescriptor(
    val miniAppId: String,
    val region: TapDBRegion,
    val engineType: String,
    val sessionUuid: String,
    val sdkVersion: String = "",
    val hostVersion: String = "",
    val userId: String? = null,
    val taptapId: String? = null,
) {
    companion object {
        fun fromRuntimeId(
            runtimeId: String,
            miniAppId: String,
            region: TapDBRegion,
            engineType: String,
            sdkVersion: String = "",
            hostVersion: String = "",
            userId: String? = null,
            taptapId: String? = null,
        ): TapDBRuntimeDescriptor? {
            // A null from sessionId aborts the factory, so callers get no descriptor at all
            // instead of one without a session UUID.
            val sessionUuid = TapDBRuntimeId.INSTANCE.sessionId(
                miniAppId,
                runtimeId,
            ) ?: return null
            return TapDBRuntimeDescriptor(
                miniAppId = miniAppId,
                region = region,
                engineType = engineType,
                sessionUuid = sessionUuid,
                sdkVersion = sdkVersion,
                hostVersion = hostVersion,
                userId = userId,
                taptapId = taptapId,
            )
        }
    }
}
