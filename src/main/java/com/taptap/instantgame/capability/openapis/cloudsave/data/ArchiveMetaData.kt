package com.taptap.instantgame.capability.openapis.cloudsave.data

import unnamed.ApiMarker

/**
 * 云存档元信息字段集合。
 */
@ApiMarker
data class ArchiveMetaData(
    val name: String? = null,
    val summary: String? = null,
    val extra: String? = null,
    val playtime: Int? = null
)
