/*
 * Result of reading the upload queue's head: Corrupt carries a row id, and Rows carries the
 * pending rows that were read.
 */
package com.taptap.instantgame.capability.statistics.tapdb.db

import com.taptap.instantgame.capability.statistics.tapdb.TapDBPendingRow

/** 投递队首的三种确定结果：空、正常、损坏。 */
internal sealed interface TapDBQueueHead {
    data object Empty : TapDBQueueHead
    data class Corrupt(val id: Long) : TapDBQueueHead
    data class Rows(val value: List<TapDBPendingRow>) : TapDBQueueHead
}
