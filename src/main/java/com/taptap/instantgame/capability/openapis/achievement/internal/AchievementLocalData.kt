/*
 * One saved achievement action, where -1, 0 and empty text mark unset fields.
 */
package com.taptap.instantgame.capability.openapis.achievement.internal

internal data class AchievementLocalData(
    val achievementId: String = "",
    val achievementType: Int = -1,
    val steps: Int = -1,
    val timestamp: Long = 0,
    val sessionId: String = ""
)
