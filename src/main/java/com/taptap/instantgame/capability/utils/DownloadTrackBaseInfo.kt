package com.taptap.instantgame.capability.utils

/**
 * 上报的基础参数，使用下载任务时添加上去
 */
internal data class DownloadTrackBaseInfo (
    val startEnvType: String? = null, // 打开游戏的环境类型
    val miniGamePackageId: Int? = null, // 包ID
    val sessionId: String? = null, // 游戏会话ID
    val miniGameVersionId: Int? = null, // 包版本ID
    val pSessionId: String? = null, // 父级会话ID
    val gameId: String? = null, // 游戏ID
    val autoTest: Boolean = false, // 是否AutoTest模式
    val miniGameVersion: String? = null, // 小程序版本
    val miniGameId: String? = null, // 小程序ID
    val isDebug: Boolean? = null, // 是否Debug模式下运行
)
