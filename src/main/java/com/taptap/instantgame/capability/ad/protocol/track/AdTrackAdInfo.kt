/*
 * Holds the ad unit's id and type for a tracking record; custom can be changed later.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import unnamed.ApiMarker

@ApiMarker
data class AdTrackAdInfo(
    val adUnitId: String,
    val adUnitType: String,
    var custom: String? = null
)
