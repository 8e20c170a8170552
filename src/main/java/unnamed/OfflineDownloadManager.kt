/*
 * Keeps a process-wide list of running full-package preload tasks keyed by mini app id, and
 * starts, reports on and cancels them. startPreload rejects a second task for an id that is
 * already listed. Otherwise it adds an OfflineTaskCallback to the new PackageDownloader's
 * completion listeners, registers the task in tasks and runs preloadFullPackage on the task's own
 * scope. stopDownload flags the task, cancels its progress listeners and any matching shared
 * download, notifies completion listeners and sends a cancel tracking log. deleteFullPackageFiles
 * removes the installed full-package files and the repository and cache records for an id.
 */
package unnamed

import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.engine.instant.offline.bean.OfflineDownloadingBean
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import org.json.JSONObject

object OfflineDownloadManager : OfflineManagerBase() {
    // The name Java callers reach the manager by.
    @JvmField
    val instance: OfflineDownloadManager = this

    /**
     * A copy-on-write list, so the lookups below can iterate over it while tasks are added without
     * a ConcurrentModificationException.
     */
    @JvmField
    val tasks = CopyOnWriteArrayList<PackageDownloader>()
    @JvmField
    var listener: CameraManagerBase? = null

    /**
     * Does a linear scan and returns the first task whose preload info has the same id; a null id
     * matches only a task whose id is also null.
     */
    private fun findTask(miniAppId: String?): PackageDownloader? {
        return tasks.find { it.preloadInfo.miniAppId == miniAppId }
    }

    /**
     * 查询目标小程序是否正在下载中
     */
    @JvmStatic
    fun getDownloadingState(miniAppId: String?): OfflineDownloadingBean {
        // When no listed task has the id, the result is the shared not-downloading value rather
        // than a new bean.
        val task = findTask(miniAppId)
        if (task == null) {
            return OfflineDownloadingBean.NotInDownloading
        }
        return OfflineDownloadingBean(true, task.progress, task.startTimeMillis)
    }

    override suspend fun queryDownloading(miniAppId: String?) = getDownloadingState(miniAppId)

    override fun startPreload(
        preloadInfo: FullPackagePreloadInfo,
        downloadBlock: Function2<Any?, Any?, Any?>?,
        progressCallback: ProgressCallback?,
        trackOptions: OfflineTrackOptions
    ) {
        // Only one task per id is allowed, so a duplicate request is reported through the caller's
        // callback and the existing task is not touched.
        val currentTask = tasks.find { it.preloadInfo.miniAppId == preloadInfo.miniAppId }
        if (currentTask != null) {
            progressCallback?.onError(0, "Task already exists")
            return
        }

        val miniAppId = preloadInfo.miniAppId

        val task = PackageDownloader(preloadInfo, downloadBlock, trackOptions)
        val callback = OfflineTaskCallback(miniAppId, task, progressCallback)
        // The callback is attached before the task is published in tasks and launched, so it is
        // already in place for any completion event the download raises.
        task.completionListeners.add(callback)
        tasks.add(task)

        // The download runs on the task's own scope, so startPreload returns without waiting for
        // it.
        task.scope.launch {
            task.preloadFullPackage()
        }
    }

    /**
     * 同步版：停止离线预加载
     */
    override fun stopDownload(miniAppId: String?) {
        val task = findTask(miniAppId)
        if (task != null) {
            task.cancelled = true
            for (listener in task.progressListeners) {
                (listener as LauncherDownloadTask).cancel()
            }
            val state = task.downloadState
            if (state != null) {
                // downloadState is the key into the shared downloadingTasks map. An entry whose
                // install mode is SUPER stays in the map and is not cancelled; any other entry is
                // cancelled and removed.
                val downloadingMap = MiniAppDownloadManager.downloadingTasks
                val cancellable = downloadingMap[state]
                if (cancellable != null) {
                    if ((cancellable as? LauncherDownloadTask)?.installMode != InstallMode.SUPER) {
                        (cancellable as LauncherDownloadTask).cancel()
                        downloadingMap.remove(state)
                        // downloadingTasks 里的都是走 DownloadRequest 下载
                    }
                }
            }

            // Completion listeners hear about the cancel here, and this includes the
            // OfflineTaskCallback added in startPreload.
            for (listener in task.completionListeners) {
                listener.onCancel()
            }

            task.trackOptions.apply {
                val startTimeMillis = task.startTimeMillis
                val downloadSessionId = task.downloadSessionId
                val nowTimeMillis = task.endTimeMillis

                // Builds the cancel event from the task's start time, session id and end time
                // under the name miniAppOfflineDownloadCancel, then sends it.
                val properties = JSONObject()
                OfflineTrackHelper.fillTrackParams(
                    properties,
                    this,
                    startTimeMillis,
                    downloadSessionId,
                    nowTimeMillis,
                    "miniAppOfflineDownloadCancel"
                )
                HostTrackerLogUtils.sendLog(properties)
            }
        }
    }

    /**
     * 删除小程序的全量包
     */
    suspend fun deleteFullPackageFiles(miniAppId: String) {
        // An empty id returns at once, before any repository query.
        if (miniAppId.isEmpty()) return

        // Of the installed records for this id, files are removed only for those whose found
        // package is flagged as a full package.
        val allMatch = MiniAppRepository.listInstalledApps()
            .filter { it.tapMiniApp.miniAppId == miniAppId }

        val fullPackages = allMatch
            .filter { it.findFullPackage()?.isFullPackage == true }

        fullPackages.forEach { pkg ->
            val resourceMap = pkg.findFullPackage()?.resourceMap
            // Each value in the resource map is a path that is deleted recursively; if one path
            // throws, the error is logged and the loop goes on with the rest.
            resourceMap?.forEach { (fileName, filePath) ->
                val fileToDelete = java.io.File(filePath)
                try {
                    fileToDelete.deleteRecursively()
                } catch (e: Exception) {
                    ContainerLog.e("OfflineProxyBase", "Failed to delete files in $filePath: ${e.message}")
                }
            }
        }

        // Record and cache removal, the start notification and the posted task all run after file
        // deletion, even when no full package was found.
        MiniAppRepository.deleteMiniApp(miniAppId)
        OfflineCacheRegistry.clear(AppContextHolder2.mApplicationContext, miniAppId)
        notifyStart(miniAppId)
        listener?.post(DatabaseTask(miniAppId, 11))
    }
}
