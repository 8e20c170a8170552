/*
 * Scopes a raw device id to the row's mini app through TapDBDeviceId, fetching that app's
 * persistent salt from the service on every invoke.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueEntity

internal class MigratedRowsLambda(
    private val row: TapDBQueueEntity,
    private val service: TapDBMainProcessService
) : (String) -> String {
    override fun invoke(rawDeviceId: String): String {
        return TapDBDeviceId.INSTANCE.scope(
            row.miniAppId,
            rawDeviceId,
            service.persistentDeviceSalt(row.miniAppId)
        )
    }
}
