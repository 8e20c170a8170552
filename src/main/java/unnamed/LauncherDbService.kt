package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.database.ipc.TapMiniAppDatabaseService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * The mini-app database as MiniAppRepository reaches it: TapMiniAppDatabaseService's interface
 * (its stub itself in the main process, its proxy in a game process), which the blocks run on the
 * repository's service also call directly, plus the repository's own reads. Every call blocks
 * until the database answers, so MiniAppRepository runs them on the IO dispatcher.
 */
class LauncherDbService(private val service: IMiniAppDbService) : IMiniAppDbService by service {

    fun saveMiniAppInfo(info: TapMiniAppDbInfo) = service.saveMiniApp(info)

    /** The newest package of the mini app in env (release when env is null). */
    fun queryMiniAppInfo(miniAppId: String, env: String?): TapMiniAppDbInfo? = service.getMiniApp(miniAppId, env)

    fun queryMiniAppWithFullPackage(miniAppId: String, env: String?): TapMiniAppWithFullPackage? =
        service.queryRecord(miniAppId, env)

    fun findByEnvAndVersion(versionId: Int, packageId: Int, miniAppId: String, env: String?): TapMiniAppWithFullPackage? =
        service.queryMiniAppRecord(versionId, packageId, miniAppId, env)

    /** Every package of every mini app, in all envs and versions. */
    fun getAll(): List<TapMiniAppDbInfo> = service.allMiniApps.map { (it as TapMiniAppWithFullPackage).tapMiniApp }

    /** The packages whose files are still on disk, each with its full-package rows. */
    fun getInstalledMiniApps(): List<TapMiniAppWithFullPackage> = service.allMiniApps
        .map { it as TapMiniAppWithFullPackage }
        .filter { isMiniGameDirExist(it.tapMiniApp.gameType, it.tapMiniApp.dir) }

    fun queryMiniAppDbInfoByMiniAppId(miniAppId: String): List<TapMiniAppDbInfo> = getAll().filter { it.miniAppId == miniAppId }

    fun selectReleasesByMiniAppId(miniAppId: String): List<TapMiniAppDbInfo> =
        queryMiniAppDbInfoByMiniAppId(miniAppId).filter { it.env == "release" }

    fun selectServerMiniAppVersion(miniAppId: String): ServerVersionDBInfo? = service.getServerVersion(miniAppId)

    /** Deletes this one package (its four-column key). */
    fun deleteMiniAppVersion(miniAppId: String, versionId: Int, packageId: Int, env: String?) =
        service.updateMiniAppRecord(versionId, packageId, miniAppId, env)

    /** Deletes every package of the mini app. */
    fun deleteAll(miniAppId: String) = service.deleteMiniApp(miniAppId)

    /** Deletes the mini app's full-package, server-version and preload-launch rows. */
    fun deletePackageRecords(miniAppId: String) {
        service.deleteByPackage(miniAppId)
        service.touchPackage(miniAppId)
        service.deletePreloadLaunchInfo(miniAppId)
    }

    companion object {
        private const val DESCRIPTOR = "com.taptap.game.launcher.database.ITapMiniAppDatabase"

        /**
         * Gives MiniAppRepository its service: the main process, which owns the database, calls the
         * stub directly; another process binds TapMiniAppDatabaseService and holds its proxy while
         * the connection lasts.
         */
        /** The database behind a binder: the stub itself in its own process, else a proxy to it. */
        @JvmStatic
        fun fromBinder(binder: IBinder): LauncherDbService =
            LauncherDbService(binder.queryLocalInterface(DESCRIPTOR) as? IMiniAppDbService
                ?: TapMiniAppDatabaseProxy().apply { remote = binder })

        @JvmStatic
        fun connect(context: Context) {
            if (MiniAppRepository.isMainProcess(context)) {
                MiniAppRepository.currentJob = LauncherDbService(TapMiniAppDatabaseStub(context.applicationContext))
                return
            }
            val scope = CoroutineScope(Dispatchers.IO)
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    if (binder == null) {
                        return
                    }
                    val service = fromBinder(binder)
                    scope.launch { MiniAppRepository.mutex.withLock { MiniAppRepository.currentJob = service } }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    scope.launch { MiniAppRepository.clearCurrentJob() }
                }
            }
            context.bindService(Intent(context, TapMiniAppDatabaseService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}
