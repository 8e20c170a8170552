/*
 * Pairs a list of checkpoint ids to delete with one merged duration checkpoint entity.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity

internal data class TapDBCheckpointCompaction(
    val deleteCheckpointIds: List<String>,
    val merged: TapDBDurationCheckpointEntity,
)
