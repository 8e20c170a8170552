package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.net.log.TapLogger

internal class MiniAppInfoDbAction(
    private val variant: Int,
    private val repository: TapMiniAppDatabaseStub,
    private val info: TapMiniAppDbInfo,
) {
    /**
     * Variant 0 deletes the row, any other value saves it. Failures are logged under the matching
     * operation name and returned as a failed Result rather than thrown.
     */
    suspend fun run(): Result<Unit> = kotlin.runCatching {
        if (variant == 0) deleteInfo() else saveInfo()
    }.onFailure {
        TapLogger.loge(
            "TapMiniAppDatabase",
            if (variant == 0) "deleteMiniAppInfo failed " else "saveMiniAppInfo failed ",
            it,
        )
    }

    private suspend fun deleteInfo() {
        val dao = repository.database.getMiniAppDao()
        // Rows are deleted by their four-column key (miniAppId, versionId, env, packageId), so the
        // other fields in info do not matter.
        dao.deleteMiniAppInfo(info)
    }

    // The DAO runs the write in its own transaction.
    private suspend fun saveInfo() {
        val dao = repository.database.getMiniAppDao()
        dao.saveMiniAppInfo(info)
    }
}
