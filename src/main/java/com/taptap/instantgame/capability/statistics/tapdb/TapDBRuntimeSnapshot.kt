package com.taptap.instantgame.capability.statistics.tapdb

/**
 * Runtime metadata.
 *
 * @property foreground current foreground flag.
 * @property foregroundStartedAt time when the current foreground period started.
 * @property taptapId TapTap user ID.
 */
public data class TapDBRuntimeSnapshot(
    val eventIndex: Long,
    val durationMillis: Long,
    val foreground: Boolean,
    val foregroundStartedAt: Long?,
    val userId: String?,
    val taptapId: String? = null,
)
