/*
 * Holds an achievement's id, name, type and steps; type defaults to NORMAL and steps to zero.
 */
package com.taptap.instantgame.capability.openapis.achievement

public data class TapTapAchievementResult(
    val achievementId: String,
    val achievementName: String,
    val achievementType: TapTapAchievementType = TapTapAchievementType.NORMAL,
    val currentSteps: Long = 0,
)
