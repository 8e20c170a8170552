/*
 * Bundles an optional JSON event, a runtime snapshot and an optional checkpoint plan into one
 * immutable value.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.google.gson.JsonObject

internal data class TapDBInterruptedRuntimeRecoveryPlan(
    val event: JsonObject?,
    val previousSnapshot: TapDBRuntimeSnapshot,
    val remainder: TapDBDurationCheckpointPlan?
)
