/*
 * Groups checkpoint ids judged invalid with separate lists of whole-second promotions, subsecond
 * promotions and subsecond compactions.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal data class TapDBCheckpointPromotionPlan(
    val invalidCheckpointIds: List<String>,
    val wholeSecondPromotions: List<TapDBCheckpointPromotion>,
    val subsecondPromotions: List<TapDBCheckpointPromotion>,
    val subsecondCompactions: List<TapDBCheckpointCompaction>,
)
