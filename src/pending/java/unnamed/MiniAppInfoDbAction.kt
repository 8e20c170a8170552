@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.launcher.database.TapMiniAppDatabase_Impl
import kotlinx.coroutines.withContext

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
        withTransaction((dao.database as TapMiniAppDatabase_Impl), false, true) {
            // Rows are deleted by gameId, so every row for that game goes regardless of the other
            // fields in info.
            dao.deleteMiniAppInfo(info.gameId)
        }
    }

    // In compatibility mode the write runs in the transaction context, otherwise on the database's own coroutine context.
    private suspend fun saveInfo() {
        val dao = repository.database.getMiniAppDao()
        val database = dao.database as TapMiniAppDatabase_Impl
        // Both branches run this same write, so the mode only changes where it runs, not what is
        // written.
        val save = { dao.saveMiniAppInfo(info) }
        if (database.inCompatibilityMode()) {
            runInTransactionContext(database) { save() }
        } else {
            withContext(database.getCoroutineScope().coroutineContext) { save() }
        }
    }
}
