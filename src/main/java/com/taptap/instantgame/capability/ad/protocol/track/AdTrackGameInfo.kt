/*
 * Names the instant game, by id and name, in ad tracking records.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import unnamed.ApiMarker

@ApiMarker
data class AdTrackGameInfo(
    val instantGameId: String,
    val instantGameName: String
)
