/*
 * Deletes the preload launch row for the info's miniAppId when operation is 0 and otherwise
 * inserts the info, logging any failure and returning it inside the Result instead of throwing.
 */
package unnamed

import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.instantgame.net.log.TapLogger

class PreloadLaunchDbOperation(
    private val operation: Int, // 0=delete, 非0=save
    private val database: TapMiniAppDatabaseStub,
    private val launchInfo: PreloadLaunchDbInfo,
) {

    suspend fun run(): Result<Unit> {
        return runCatching {
            // The DAO runs each write in a writable transaction
            val dao = database.database.getPackageDao()
            if (operation == 0) dao.deleteByMiniAppId(launchInfo.miniAppId) else dao.insert(launchInfo)
            Unit
        }.onFailure { error ->
            val describer = if (operation == 0) "deletePreloadLaunch failed " else "savePreloadLaunch failed "
            TapLogger.loge("RelationQuery", describer, error)
        }
    }
}
