package unnamed

import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.instantgame.net.log.TapLogger

class PreloadLaunchDbOperation(
    private val operation: Int, // 0=delete, 非0=save
    private val database: TapMiniAppDatabaseStub,
    private val launchInfo: PreloadLaunchDbInfo,
) {

    /**
     * Never throws. Any exception from the transaction is logged and returned as a failed Result,
     * labelled delete when operation is 0.
     */
    suspend fun run(): Result<Unit> {
        return runCatching {
            database.database.createPayload().let { payload ->
                // Runs in a writable transaction
                RoomUtils.performSuspending(payload.database, false, true) { transaction ->
                    payload.runSequential(transaction, launchInfo, operation)
                }
            }
            Unit
        }.onFailure { error ->
            val describer = if (operation == 0) "deletePreloadLaunch failed " else "savePreloadLaunch failed "
            TapLogger.loge("RelationQuery", describer, error)
        }
    }
}
