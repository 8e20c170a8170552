/*
 * Holds optional icon and info strings for an achievement's unlock details, both defaulting to
 * null.
 */
package com.taptap.instantgame.capability.openapis.achievement.bean

import unnamed.ApiMarker

@ApiMarker
public data class UnlockInfo(
    public val icon: String? = null,
    public val info: String? = null,
)
