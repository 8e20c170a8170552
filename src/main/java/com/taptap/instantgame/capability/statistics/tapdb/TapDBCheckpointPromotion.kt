/*
 * Records one checkpoint promotion as its source checkpoint ids, an anchor entity, a region and a
 * duration in whole seconds; remainder may be null.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity

internal data class TapDBCheckpointPromotion(
    val sourceCheckpointIds: List<String>,
    val anchor: TapDBDurationCheckpointEntity,
    val region: TapDBRegion,
    val durationSeconds: Long,
    val remainder: TapDBDurationCheckpointEntity?,
)
