package com.taptap.instantgame.capability.openapis.cloudsave.data

import unnamed.ApiMarker

/**
 * 后端通用错误包。
 */
@ApiMarker
data class CloudSaveCommonError(
    val code: Int? = null,
    val msg: String? = null,
    val error: String? = null
)
