/*
 * Holds an achievement's steps, id, name and unlock state; each field defaults to zero, empty,
 * false or null.
 */
package com.taptap.instantgame.capability.openapis.achievement.bean

import unnamed.ApiMarker

@ApiMarker
public data class AchievementInfo(
    public val currentSteps: Long = 0,
    public val id: String = "",
    public val name: String = "",
    public val newlyUnlocked: Boolean = false,
    public val unlockedInfo: UnlockInfo? = null,
)
