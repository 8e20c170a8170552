/*
 * Maps a queued row to its payload, with the install UUID removed by the legacy sanitizer.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueEntity

internal val ChangedRowsLambda: (TapDBQueueEntity) -> String = { row ->
    TapDBLegacyPayloadSanitizer.INSTANCE.removeInstallUuid(row.payload)
}
