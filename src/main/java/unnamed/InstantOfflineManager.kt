/*
 * Runs offline-download operations for instant mini games on a background coroutine scope, so
 * every entry point returns without waiting. Stopping a download and querying its state both go
 * through the main-process handle from MainProcessLoader.load(). A preload is handed to
 * runOfflinePreload together with the caller's progress callback. Errors from loading or calling
 * the main process are swallowed.
 */
package unnamed

import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 小游戏专用离线管理器
 */
@Suppress("InjectDispatcher")
internal object InstantOfflineManager : OfflineManagerBase() {

    /**
     * IO dispatcher for process and disk work; SupervisorJob keeps one failed launch from
     * cancelling the others in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    internal val pendingPreloads = ConcurrentHashMap<String, OfflineJobSignal>()
    @JvmField
    internal val downloadingBeans = ConcurrentHashMap<String, com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean?>()
    internal val preloadTasks = ConcurrentHashMap<String, kotlinx.coroutines.Deferred<Unit>>()


    override fun stopDownload(miniAppId: String?) {
        // Fire-and-forget: the caller gets no signal when removal finishes or fails.
        scope.launch {
            val mainProcess = runCatching { MainProcessLoader.load() }.getOrNull()
            runCatching { mainProcess?.removeOfflineGame(miniAppId) }
        }
    }

    /**
     * Falls back to NotInDownloading when the loader throws, returns null, or has no bean for this
     * id.
     */
    override suspend fun queryDownloading(miniAppId: String?): com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean {
        return runCatching {
            MainProcessLoader.load()?.getDownloadingBean(miniAppId)
        }.getOrNull() ?: OfflineDownloadingBean.NotInDownloading
    }

    override fun startPreload(
        info: FullPackagePreloadInfo,
        block: Function2<Any?, Any?, Any?>?,
        callback: ProgressCallback?,
        options: OfflineTrackOptions
    ) {
        // Returns at once; progress reaches the caller only through callback.
        scope.launch {
            runOfflinePreload(info, callback, block, options)
        }
    }
}
