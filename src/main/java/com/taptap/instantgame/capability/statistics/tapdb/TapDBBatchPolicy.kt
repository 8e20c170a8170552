/*
 * Chooses the next batch of pending rows: only rows in the first row's region, kept in list order,
 * up to the limit clamped to 1..200.
 */
package com.taptap.instantgame.capability.statistics.tapdb

internal object TapDBBatchPolicy {
    const val MAX_QUEUE_SIZE = 1_000
    const val MAX_BATCH_SIZE = 200

    fun takeHead(
        rows: List<TapDBPendingRow>,
        limit: Int = MAX_BATCH_SIZE,
    ): List<TapDBPendingRow> {
        // Empty input gives an empty batch. Rows from other regions are skipped rather than ending
        // the batch, so regions A,B,A yield both A rows.
        val region = rows.firstOrNull()?.region ?: return emptyList()
        return rows.asSequence()
            .filter { it.region == region }
            .take(limit.coerceIn(1, MAX_BATCH_SIZE))
            .toList()
    }
}
