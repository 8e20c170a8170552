/*
 * Room entity for queued upload payloads. The index on contextId then createdAt lets one context's
 * rows be read in creation-time order. The default rowId of 0 lets Room assign the key.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 上报持久化队列表。
 *
 * [rowId] 为自增主键，[createdAt] 记录入库时间。
 */
@Entity(
    tableName = "tapdb_queue",
    indices = [Index(value = ["contextId", "createdAt"])],
)
internal data class TapDBQueueEntity(
    @PrimaryKey(autoGenerate = true)
    val rowId: Long = 0,
    val miniAppId: String,
    val contextId: String,
    val region: String,
    val payload: String,
    val createdAt: Long,
)
