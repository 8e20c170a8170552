/*
 * Pairs an optional achievement with an optional platinum achievement; both default to null.
 */
package com.taptap.instantgame.capability.openapis.achievement.bean

import unnamed.ApiMarker

@ApiMarker
public data class AchievementResponse(
    public val achievement: AchievementInfo? = null,
    public val platinumAchievement: AchievementInfo? = null,
)
