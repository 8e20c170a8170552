package com.taptap.instantgame.capability.openapis.cloudsave.data

import com.taptap.sdk.cloudsave.ArchiveDetailData
import unnamed.ApiMarker

/**
 * 云存档列表响应。
 */
@ApiMarker
data class ArchiveListResponse(
    val saves: List<ArchiveDetailData>? = emptyList()
)
