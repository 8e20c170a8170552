/*
 * Game session fields copied into heartbeat Bundles; gameName is stored as miniAppName and env as
 * envType.
 */
package com.taptap.instantgame.capability.dependency.heartbeat

data class HeartBeatTrackBean(
    val miniAppId: String,
    val appId: String,
    val gameName: String,
    val versionId: Int,
    val sessionId: String,
    val startScene: String,
    val env: String,
    val offlineSupported: Boolean,
    val isFullPackage: Boolean,
    val gameType: String? = null,
)
