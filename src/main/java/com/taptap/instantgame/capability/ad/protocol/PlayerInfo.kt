/*
 * Holds eight required integer player attributes as an immutable data class marked with ApiMarker.
 */
package com.taptap.instantgame.capability.ad.protocol

import unnamed.ApiMarker

@ApiMarker
data class PlayerInfo(
    val realAge: Int,
    val realSex: Int,
    val avatarSex: Int,
    val avatarLevel: Int,
    val newUserStatus: Int,
    val payedUserStatus: Int,
    val beginMissionFinished: Int,
    val avatarPayedToolCnt: Int,
)
