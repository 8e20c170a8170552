package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject

/**
 * Result of a user switch: events to send, the snapshot to undo it, and leftover duration.
 */
internal data class TapDBUserTransitionPlan(
    val events: List<JsonObject>,
    val previousSnapshot: TapDBRuntimeSnapshot,
    val remainder: TapDBDurationCheckpointPlan?,
)
