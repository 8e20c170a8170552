/*
 * Wraps database reads and deletes for one fixed app id, each run through `logged`, which catches
 * any exception, logs it under a tag with a message, and returns a `Result`. Loads turn a failure
 * into null or an empty list. Deletes, apart from `deleteServerVersion`, hand the `Result` back.
 * Each call fetches its DAO from `repository.database` again.
 */
package unnamed

import com.taptap.game.launcher.database.PreloadLaunchDbInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.instantgame.net.log.TapLogger

class DatabaseQueryCoroutine(
    private val repository: TapMiniAppDatabaseStub,
    private val appId: String
) {

    /**
     * A failed query and a query with no rows both give an empty list, so callers cannot tell them
     * apart.
     */
    suspend fun loadMiniAppInfoByAppId(): List<TapMiniAppDbInfo> {
        return logged("TapMiniAppDatabase", "loadMiniAppInfoByAppId failed ") {
            val dao = repository.database.getMiniAppDao()
            dao.loadByAppId(appId)
        }.getOrNull() ?: emptyList()
    }

    /**
     * Callers get the `Result` itself, so they can check whether the delete threw.
     */
    suspend fun deleteMiniAppInfoByMiniAppId() = logged("TapMiniAppDatabase", "deleteMiniAppInfoByMiniAppId failed ") {
        val dao = repository.database.getMiniAppDao()
        dao.deleteByMiniAppId(appId)
    }

    /**
     * Returns null both when no row exists and when the query throws.
     */
    suspend fun loadPreloadLaunch(): PreloadLaunchDbInfo? = logged("RelationQuery", "loadPreloadLaunch failed ") {
        val dao = repository.database.getPackageDao()
        dao.loadByAppId(appId)
    }.getOrNull()

    suspend fun deletePreloadLaunchByMiniAppId() = logged("RelationQuery", "deletePreloadLaunchByMiniAppId failed ") {
        val dao = repository.database.getPackageDao()
        dao.deleteByMiniAppId(appId)
    }

    suspend fun getServerVersion(): ServerVersionDBInfo? = logged("RelationQuery", "getServerVersion failed ") {
        val dao = repository.database.getServerVersionDao()
        dao.getByAppId(appId)
    }.getOrNull()

    // Failures are only logged; the result is not handed back to the caller.
    suspend fun deleteServerVersion() {
        logged("RelationQuery", "deleteServerVersion failed ") {
            val dao = repository.database.getServerVersionDao()
            dao.deleteByAppId(appId)
        }
    }

    suspend fun deleteFullPack() = logged("FullPackageDatabase", "deleteFullPack failed ") {
        val dao = repository.database.getLaunchInfoDao()
        dao.deleteByAppId(appId)
    }

    /**
     * `runCatching` turns any thrown exception into a failed `Result`. `onFailure` logs it and
     * passes the same `Result` through unchanged. Because the function is inline, the block's body
     * is copied into each caller.
     */
    private suspend inline fun <T> logged(
        tag: String,
        errorMessage: String,
        block: () -> T
    ): Result<T> {
        return runCatching { block() }.onFailure {
            TapLogger.loge(tag, errorMessage, it)

        }
    }
}
