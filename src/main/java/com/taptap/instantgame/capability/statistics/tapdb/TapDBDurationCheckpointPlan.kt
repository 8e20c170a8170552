/*
 * Holds the values for one user's duration checkpoint, with the duration in milliseconds; taptapId
 * defaults to null.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal data class TapDBDurationCheckpointPlan(
    val checkpointId: String,
    val userId: String,
    val durationMillis: Long,
    val eventIndex: Long,
    val updatedAt: Long,
    val taptapId: String? = null,
)
