/*
 * Room entity that stores a user's unfinished play duration for a runtime. The composite key of
 * userId and runtimeId allows one row per pair. The separate indices support lookups by either
 * column alone.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

import androidx.room.Entity
import androidx.room.Index

/**
 * 实时游玩时长检查点表：
 * 每个 (userId, runtimeId) 只保留一条。
 */
@Entity(
    tableName = "tapdb_duration_checkpoints",
    primaryKeys = ["userId", "runtimeId"],
    indices = [Index(value = ["runtimeId"]), Index(value = ["userId"])],
)
internal data class TapDBDurationCheckpointEntity(
    val checkpointId: String,
    val runtimeId: String,
    val miniAppId: String,
    val region: String,
    val engineType: String,
    val sessionUuid: String,
    val sdkVersion: String,
    val hostVersion: String,
    val deviceId: String,
    val installUuid: String,
    val eventIndex: Long,
    val durationMillis: Long,
    val userId: String,
    val updatedAt: Long,
    val taptapId: String? = null,
)
