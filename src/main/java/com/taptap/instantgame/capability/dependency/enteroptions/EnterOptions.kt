package com.taptap.instantgame.capability.dependency.enteroptions

/**
 * 游戏启动参数
 *
 * @property scene 启动场景值
 * @property query 启动参数，来自外部的 query 参数
 * @property referrerInfo 来源应用信息
 */
data class EnterOptions(
    val scene: Int? = null,
    val query: Map<String, String>? = null,
    val referrerInfo: ReferrerInfo? = null
)
