package com.taptap.sdk.cloudsave

import unnamed.ApiMarker

/**
 * 云存档详情
 * @param uuid 存档标识
 * @param fileId 存档文件id
 * @param name 存档名字
 * @param summary 摘要
 * @param extra 额外信息
 * @param saveSize 存档大小
 * @param coverSize 存档封面大小
 * @param playtime 游玩时间
 * @param createdTime 创建时间
 * @param modifiedTime 存档编辑时间
 */
@ApiMarker
data class ArchiveDetailData(
    val uuid: String? = null,
    val fileId: String? = null,
    val name: String? = null,
    val summary: String? = null,
    val extra: String? = null,
    val saveSize: Long? = null,
    val coverSize: Long? = null,
    val playtime: Int? = null,
    val createdTime: Long? = null,
    val modifiedTime: Long? = null
)
