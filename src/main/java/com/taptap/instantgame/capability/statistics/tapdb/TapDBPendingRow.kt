/*
 * Carries one pending row's id, app, context, region, payload text and creation time.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal data class TapDBPendingRow(
    val id: Long,
    val miniAppId: String,
    val contextId: String,
    val region: TapDBRegion,
    val payload: String,
    val createdAt: Long,
)
