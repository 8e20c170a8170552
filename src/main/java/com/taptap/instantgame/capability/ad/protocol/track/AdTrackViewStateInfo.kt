/*
 * Records a view-state action with the ad view's size, real size, position and a covered flag.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import unnamed.ApiMarker

@ApiMarker
data class AdTrackViewStateInfo(
    val action: String,
    val width: Int = -1,
    val height: Int = -1,
    val realWidth: Int = -1,
    val realHeight: Int = -1,
    val left: Int = -1,
    val top: Int = -1,
    val isCovered: Boolean = false
) : AdTrackActionInfo()
