package com.taptap.instantgame.capability.dependency.tapdb

/**
 * TapDB runtime registration.
 *
 * @property runtimeId 当前小游戏运行时唯一标识。
 * @property miniAppId 当前小游戏 ID。
 * @property region 当前小游戏 region。
 * @property engineType 引擎类型。
 * @property sdkVersion 小游戏 SDK 包版本。
 * @property hostVersion 宿主版本。
 * @property userId 当前用户 ID，可空。
 * @property unavailableErrno 运行时不可用时使用的 errno。
 */
data class TapDBRuntimeRegistration(
    val runtimeId: String,
    val miniAppId: String,
    val region: String,
    val engineType: String,
    val sdkVersion: String,
    val hostVersion: String,
    val userId: String?,
    val unavailableErrno: Int = 0,
)
