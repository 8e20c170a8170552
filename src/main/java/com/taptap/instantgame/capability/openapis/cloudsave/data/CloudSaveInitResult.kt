package com.taptap.instantgame.capability.openapis.cloudsave.data

import unnamed.ApiMarker

/** 云存档能力初始化结果。 */
@ApiMarker
data class CloudSaveInitResult(
    /** 是否初始化成功。 */
    val success: Boolean,
    val errCode: Int?,
    val errMsg: String?
)
