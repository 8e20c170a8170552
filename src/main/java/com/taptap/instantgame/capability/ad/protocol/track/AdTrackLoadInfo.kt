/*
 * Carries a load action name for ad tracking, with an optional error message.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import unnamed.ApiMarker

@ApiMarker
data class AdTrackLoadInfo(
    val action: String,
    val error: String? = null
) : AdTrackActionInfo()
