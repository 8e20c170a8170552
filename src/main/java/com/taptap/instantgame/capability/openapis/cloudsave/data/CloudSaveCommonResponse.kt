package com.taptap.instantgame.capability.openapis.cloudsave.data

import com.google.gson.JsonElement
import unnamed.ApiMarker

/**
 * 后端通用返回包。
 */
@ApiMarker
data class CloudSaveCommonResponse(
    val success: Boolean? = null,
    val now: Int? = null,
    val data: JsonElement? = null
)
