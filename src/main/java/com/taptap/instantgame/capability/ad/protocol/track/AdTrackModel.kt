/*
 * Groups one tracking event's game, ad and action details under a session id.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import java.util.UUID
import unnamed.ApiMarker

@ApiMarker
data class AdTrackModel(
    // uuid
    val sessionId: String = UUID.randomUUID().toString(),
    // 游戏信息
    var gameInfo: AdTrackGameInfo?,
    // 广告信息
    var adInfo: AdTrackAdInfo?,
    // 事件信息
    var actionInfo: AdTrackActionInfo? = null
)
