/*
 * Gives the launcher one place to read and change stored mini app records. Most calls go through
 * runOnDatabase, which runs a block against the shared LauncherDbService held in currentJob, under
 * the mutex and on the IO dispatcher. Server-version reads and deletes, plus main-process lookups
 * and deletes, go straight to the DAOs from TapMiniAppDatabaseHolder using appContext. So
 * appContext must be set before those calls, and setting it also starts the service connection.
 * The find-valid helpers drop records whose game directory is gone, so some reads also delete
 * rows.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.os.Build
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object MiniAppRepository {
    /**
     * Guards currentJob for runOnDatabase and clearCurrentJob, and a runOnDatabase block runs
     * while the lock is held. Mutex is not reentrant, so calling runOnDatabase from inside such a
     * block would suspend forever.
     */
    val mutex = Mutex()

    var appContext: Context? = null
        set(value) {
            // The service is connected only when a non-null context arrives and no service is held
            // yet. Setting null leaves any held service in place.
            field = value
            // The database service is reached once the context is known.
            if (value != null && currentJob == null) {
                LauncherDbService.connect(value)
            }
        }
    /**
     * While this is null, runOnDatabase yields null without running its block. The list queries
     * then return empty lists, and saves and deletes do nothing.
     */
    var currentJob: LauncherDbService? = null

    /**
     * Taking the mutex lets a block already running in runOnDatabase finish against the old
     * service before it is dropped.
     */
    suspend fun clearCurrentJob() {
        mutex.withLock {
            currentJob = null
        }
    }

    fun isMainProcess(context: Context): Boolean {
        // On API 28 and up the name comes from Application.getProcessName. Older releases read
        // /proc/self/cmdline, which is NUL-terminated, hence the trim. Any failure leaves the name
        // null.
        val processName =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    runCatching { Application.getProcessName() }.getOrNull()
                } else {
                    runCatching {
                                File("/proc/self/cmdline")
                                        .readText(Charsets.UTF_8)
                                        .trim('\u0000', ' ', '\n', '\r')
                            }
                            .getOrNull()
                }
        // An unknown or empty name counts as the main process, so a failed lookup takes the
        // direct-DAO path. A process named after the package with a ':' suffix gives false.
        return processName.isNullOrEmpty() || processName == context.packageName
    }

    // Runs the block against the shared database service on the IO dispatcher
    suspend fun <T> runOnDatabase(block: (LauncherDbService) -> T?): T? =
            withContext(Dispatchers.IO) { mutex.withLock { currentJob?.let(block) } }

    suspend fun saveMiniAppInfo(miniAppInfo: TapMiniAppDbInfo) {
        // Records with an empty id or a version of zero or below are dropped without a log line.
        if (miniAppInfo.miniAppId.isEmpty() || miniAppInfo.versionId <= 0) {
            return
        }
        AppLog.logger.i("saveMiniAppInfo, id: ${miniAppInfo.miniAppId}, version: ${miniAppInfo.versionId}")
        runOnDatabase { it.saveMiniAppInfo(miniAppInfo) }
    }

    suspend fun queryMiniAppInfo(miniAppId: String?, env: String? = null): TapMiniAppDbInfo? {
        if (miniAppId.isNullOrEmpty()) {
            return null
        }

        return runOnDatabase { it.queryMiniAppInfo(miniAppId, env) }
    }

    private suspend fun queryMiniAppWithFullPackage(miniAppId: String?, env: String?): TapMiniAppWithFullPackage? {
        if (miniAppId.isNullOrEmpty()) {
            return null
        }
        return runOnDatabase { it.queryMiniAppWithFullPackage(miniAppId, env) }
    }

    /**
     * Empty both when no rows exist and when no service is connected.
     */
    suspend fun listAllMiniApps(): List<TapMiniAppDbInfo> = runOnDatabase { it.getAll() } ?: emptyList()

    suspend fun markVersionInactive(versionId: Int, packageId: Int, miniAppId: String?, env: String?) {
        if (miniAppId.isNullOrEmpty()) {
            return
        }
        // Passes version, package, id and env to the service's deleteMiniAppVersion. An empty id
        // skips the call.
        runOnDatabase { it.deleteMiniAppVersion(miniAppId, versionId, packageId, env) }
    }

    suspend fun getReleaseMiniApp(miniAppId: String): TapMiniAppWithFullPackage? {
        val serverInfo = runOnDatabase { it.selectServerMiniAppVersion(miniAppId) }

        // The server-recorded version wins only if it resolves to a record whose game directory
        // exists. Otherwise the release search below runs, and it may delete stale rows on the
        // way.
        if (serverInfo != null) {
            val dbInfo = activateVersion(serverInfo.versionId, serverInfo.packageId, miniAppId, "release")
            if (dbInfo != null) {
                val info = dbInfo.tapMiniApp
                if (isMiniGameDirExist(info.gameType, info.dir)) {
                    return dbInfo
                }
            }
        }
        return findValidMiniAppWithPackage(miniAppId, "release")
    }

    suspend fun fetchServerVersion(miniAppId: String): Result<ServerVersionDBInfo?> =
            withContext(Dispatchers.IO) {
                // A null appContext makes checkNotNull throw. runCatching turns that, like any DAO
                // error, into a failed Result instead of a crash.
                runCatching {
                    TapMiniAppDatabaseHolder.getDatabase(checkNotNull(appContext)).serverVersionDao.getByAppId(miniAppId)
                }
            }

    suspend fun saveServerVersion(info: ServerVersionDBInfo) {
        runOnDatabase { it.saveServerVersion(info) }
    }

    // The binder has no delete of the server version: the DAO is asked directly, as fetchServerVersion does
    suspend fun deleteServerVersion(miniAppId: String) {
        withContext(Dispatchers.IO) {
            // Failures here, including a missing appContext, are swallowed, so the caller cannot
            // tell whether the row was removed.
            runCatching { TapMiniAppDatabaseHolder.getDatabase(checkNotNull(appContext)).serverVersionDao.deleteByAppId(miniAppId) }
        }
    }

    suspend fun activateVersion(versionId: Int, packageId: Int, miniAppId: String?, env: String?): TapMiniAppWithFullPackage? {
        if (miniAppId.isNullOrEmpty()) {
            return null
        }
        return runOnDatabase { it.findByEnvAndVersion(versionId, packageId, miniAppId, env) }
    }

    suspend fun listMiniAppsByGameId(gameId: String): List<TapMiniAppDbInfo> {
        val context = appContext
        // In the main process with a known context, the DAO is read directly without the mutex.
        // Elsewhere the service is asked, and an unconnected service gives an empty list.
        if (context != null && isMainProcess(context)) {
            return withContext(Dispatchers.IO) {
                TapMiniAppDatabaseHolder.getDatabase(context).miniAppDao.loadReleasesByAppId(gameId)
            }
        }

        return runOnDatabase { it.selectReleasesByMiniAppId(gameId) } ?: emptyList()
    }

    /**
     * 删除小游戏信息
     * @param miniAppId 小游戏id
     */
    suspend fun deleteMiniApp(miniAppId: String?) {
        if (miniAppId.isNullOrEmpty()) {
            return
        }
        val context = appContext
        // The main process deletes through the DAO. Other processes hand the id to the service's
        // deleteAll.
        if (context != null && isMainProcess(context)) {
            withContext(Dispatchers.IO) {
                TapMiniAppDatabaseHolder.getDatabase(context).miniAppDao.deleteByMiniAppId(miniAppId)
            }
        } else {
            runOnDatabase { it.deleteAll(miniAppId) }
        }
    }

    suspend fun listMiniAppVersions(miniAppId: String): List<TapMiniAppDbInfo> = runOnDatabase { it.queryMiniAppDbInfoByMiniAppId(miniAppId) } ?: emptyList()

    suspend fun listInstalledApps(): List<TapMiniAppWithFullPackage> = runOnDatabase { it.getInstalledMiniApps() } ?: emptyList()

    suspend fun fetchDbVersion(): Result<List<ServerVersionDBInfo>> =
            withContext(Dispatchers.IO) {
                // Same failure handling as fetchServerVersion: a missing context or DAO error
                // becomes a failed Result.
                runCatching {
                    TapMiniAppDatabaseHolder.getDatabase(checkNotNull(appContext)).serverVersionDao.loadAll()
                }
            }

    suspend fun findValidMiniApp(miniAppId: String?, env: String?): TapMiniAppDbInfo? {
        var previous: TapMiniAppDbInfo? = null
        var info = queryMiniAppInfo(miniAppId, env)

        // Each pass checks the record the query currently returns. A record with a missing
        // directory is deleted, and the query runs again so the next candidate surfaces. The
        // result is the first record with a directory, or null once none remain.
        while (info != null) {
            // If a delete did not take effect, the same record comes back and is returned as is,
            // missing directory and all, so the loop cannot spin forever. Example: v3 lacks its
            // directory, its delete fails, and the query returns v3 again, so v3 is returned.
            if (previous != null && previous.isSameRecord(info)) {
                AppLog.logger.w("latestMiniAppInfo is same with previousMiniAppInfo return")
                return info
            }

            if (isMiniGameDirExist(info.gameType, info.dir)) {
                return info
            }
            AppLog.logger.d("dir not exist delete record")
            markVersionInactive(info.versionId, info.packageId, info.miniAppId, info.env)
            previous = info
            info = queryMiniAppInfo(miniAppId, env)
        }
        return null
    }

    suspend fun findValidMiniAppWithPackage(miniAppId: String?, env: String?): TapMiniAppWithFullPackage? {
        var previous: TapMiniAppDbInfo? = null
        var result = queryMiniAppWithFullPackage(miniAppId, env)
        var info = result?.tapMiniApp

        // This is the same loop as findValidMiniApp, but it returns the full-package result that
        // wraps the checked record.
        while (info != null) {
            if (previous != null && previous.isSameRecord(info)) {
                AppLog.logger.w("latestMiniAppInfo is same with previousMiniAppInfo return")
                return result
            }

            if (isMiniGameDirExist(info.gameType, info.dir)) {
                return result
            }
            AppLog.logger.i("dir not exist delete record, miniAppId: ${info.miniAppId}, version: ${info.versionId}")
            markVersionInactive(info.versionId, info.packageId, info.miniAppId, info.env)
            previous = info
            result = queryMiniAppWithFullPackage(miniAppId, env)
            info = result?.tapMiniApp
        }
        return null
    }

    fun selectLatestReleaseApps(miniApps: List<TapMiniAppDbInfo>): ArrayList<TapMiniAppDbInfo> {
        val releaseApps = miniApps.filter { it.env == "release" }

        val releaseMaxVersionApps = ArrayList<TapMiniAppDbInfo>()
        // Release rows are grouped by miniAppId, keeping the first-seen order of ids. Each group
        // keeps its highest versionId, and on a tie the earlier row stays, since reduce swaps only
        // on a strictly larger version. Example: versions 2, 5, 5 keep the first 5.
        releaseApps
                .groupBy { it.miniAppId }
                .forEach { (_, apps) ->
                    releaseMaxVersionApps.add(apps.reduce { max, next -> if (max.versionId < next.versionId) next else max })
                }

        return releaseMaxVersionApps
    }

}
