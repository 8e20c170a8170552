/*
 * Runs one of seven startup jobs as a suspend function, chosen by caseId, with input cast to the
 * type that job needs. A launcher calls invoke, which ignores its scope and forwards to run; run
 * dispatches on caseId. The jobs share no fields of their own but work through singletons and
 * their locks: the storage job takes the downloader's and AppUpdateManager's monitors, and the
 * service-binding job takes a coroutine mutex. Every job returns Unit.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.TapToast
import com.taptap.instantgame.capability.dependency.utils.isNotNullAndNotEmpty
import com.taptap.lite.R
import com.taptap.lite.download.ResourceStore
import com.taptap.scegame.container.network.DradaBexHostNetwork
import java.io.File
import java.io.IOException
import java.util.HashSet
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Any caseId outside 0..5 falls through to the subpackage job, and an input of the wrong type
 * fails with a ClassCastException at the cast.
 */
internal class StartupTasksCoroutine(private val caseId: Int, private val input: Any?) : suspend (CoroutineScope) -> Any {

    /** The form its launchers build: the input, no continuation yet, then the case. */
    constructor(input: Any?, continuation: Continuation<*>?, caseId: Int) : this(caseId, input)

    /** With no input it binds the main service (case 3). */
    constructor() : this(3, null)

    override suspend fun invoke(scope: CoroutineScope): Any = run()

    /**
     * For example, caseId 4 with a BaseErrorState emits that state, while caseId 9 is treated like
     * 6 and casts its input to SubpackageDownloadState.
     */
    suspend fun run(): Any =
        when (caseId) {
            0 -> runDelayedToast(input as Context)
            1 -> runLoadResult(input as LoadResult)
            2 -> runStorageCleanup(input as MiniAppStorageManager)
            3 -> runBindMainService()
            4 -> runEmitDownloadState(input as BaseErrorState)
            5 -> runPreload(input as IRunningGameInfo)
            else -> runSubpackageEmit(input as SubpackageDownloadState)
        }

    private suspend fun runDelayedToast(context: Context): Any {
        // If the coroutine is cancelled during this two-second wait, the toast is never shown.
        delay(2000L)
        TapToast.show(context, R.string.minisdk_pass_anti)
        return Unit
    }

    private suspend fun runLoadResult(result: LoadResult): Any {
        // Null ids and paths are recorded as empty strings rather than skipped.
        LoadedGameRecorder.record(
            result.miniAppId.orEmpty(),
            result.versionId,
            result.env,
            result.packageId,
            result.gameType,
            result.loadedGameFilePath.orEmpty(),
            result.tapTapGameId.orEmpty()
        )
        return Unit
    }

    private suspend fun runStorageCleanup(storage: MiniAppStorageManager): Any {
        // Waits for pending initialisation before reading cacheLruDir.target and the context-based
        // directories.
        storage.initAppContext()
        FileCleanup.delete(storage.cacheLruDir.target as File, "nsh/com.dirichlet.taptaplite.nsh/images", true)
        FileCleanup.delete(storage.context.cacheDir, "lite-game-icons", true)
        FileCleanup.delete(storage.context.cacheDir, "h5-local-cache", true)
        // A single timestamp is taken here, so every file's staleness is judged against the same
        // instant.
        cleanStaleGameFiles(storage.context.filesDir, System.currentTimeMillis())
        DradaBexHostNetwork.clearCas(File(storage.context.cacheDir, "dradabex-cas"))

        val context = storage.context
        ResourceDownloadBootstrap.INSTANCE.initialize(context, true)
        // When no downloader is available, the fixed legacy directory is pruned instead, with no
        // protected objects.
        val downloader = ResourceDownloadBootstrap.downloader
        if (downloader != null) {
            downloader.objectsDir.mkdirs()
            downloader.leasesDir.mkdirs()
            // The lease owner directory is only created while an owner file is set and the
            // downloader is not closed, and this is checked under stateLock so both fields are
            // read together.
            synchronized(downloader.stateLock) {
                if (downloader.ownerFile != null && !downloader.closed) {
                    downloader.leaseOwnerDir.mkdirs()
                }
            }
            // Object keys of in-flight downloads are collected under leaseLock so pruneDirectory
            // keeps their files.
            val protected = HashSet<String>()
            synchronized(downloader.leaseLock) {
                for (session in downloader.entries.values) {
                    protected.add((session as ActiveDownload).objectKey)
                }
            }
            ResourceStore.pruneDirectory(downloader.fileLocks, downloader.objectsDir, downloader.leasesDir, protected)
        } else {
            cleanLegacyDownloads(context)
        }

        // The application context is preferred, and the given context is used only when it returns
        // null.
        cleanAppUpdates(context.applicationContext ?: context)
        // Update cleanup files are removed only while no game is running, so a running game keeps
        // its files.
        if (!storage.state.isGameRunning()) {
            GameCacheUtils.deleteUpdateCleanupFiles(storage.context.filesDir)
        }
        return Unit
    }

    private fun cleanStaleGameFiles(filesDir: File, now: Long) {
        // A missing review-image directory or an unreadable listing ends the sweep without error.
        val cacheDir = ReviewImageUtils.getReviewImagesDir(filesDir) ?: return
        val entries = cacheDir.listFiles() ?: return
        val exemptions = ReviewImageUtils.loadReviewRecords(filesDir)
        for (entry in entries) {
            // Entries that do not resolve to a canonical child of the directory come back null and
            // are skipped.
            val file = ReviewImageUtils.resolveCanonicalChild(cacheDir, entry)
            if (file != null && ReviewImageUtils.isStaleOrUnreferenced(file, exemptions, now)) {
                maxOf(0L, file.length())
                file.delete()
            }
        }
    }

    private fun cleanLegacyDownloads(context: Context) {
        val resourceRoot = File(context.cacheDir, "resource-download-v1")
        if (!resourceRoot.exists()) return
        try {
            // Resolving the canonical file follows symlinks, so the checks and pruning below apply
            // to the real directory.
            val root = resourceRoot.canonicalFile
            if (!root.isDirectory) return
            val objects = File(root, "objects")
            val leases = File(root, "leases")
            // Both subdirectories must exist or be created; otherwise pruning is skipped.
            if ((objects.isDirectory || objects.mkdirs()) && (leases.isDirectory || leases.mkdirs())) {
                // use closes the lock after pruning, even if pruning throws.
                SharedFileLock.open(root).use { ledger ->
                    ResourceStore.pruneDirectory(ledger, objects, leases, emptySet<String>())
                }
            }
        } catch (ignored: IOException) {
            // 清理失败时忽略。
        }
    }

    private fun cleanAppUpdates(context: Context) {
        synchronized(AppUpdateManager::class.java) {
            // A pending update keeps its files, flags and transfer record. The class lock makes
            // the reset atomic for other code synchronized on AppUpdateManager.
            if (AppUpdateManager.hasActiveDownload(context)) return
            AppUpdateManager.currentTask = null
            AppUpdateManager.scanned = false
            val cacheDir: File? = context.cacheDir
            if (cacheDir != null && cacheDir.exists()) {
                try {
                    val updateDir = File(cacheDir.canonicalFile, "app-update")
                    // 只删除未经符号链接指向别处的目录
                    if (updateDir.exists() && updateDir.canonicalFile == updateDir.absoluteFile) {
                        AppUpdateManager.clearDirectory(updateDir)
                    }
                } catch (ignored: IOException) {
                }
            }
            try {
                val preferences: SharedPreferences? = context.getSharedPreferences("app-update-transfer", Context.MODE_PRIVATE)
                if (preferences != null) {
                    // A default of -1 means no transfer is recorded; any id of 0 or above is
                    // removed from the system DownloadManager.
                    val downloadId = preferences.getLong("download", -1L)
                    if (downloadId >= 0L) {
                        val downloadManager = context.getSystemService("download") as DownloadManager?
                        downloadManager?.remove(downloadId)
                    }
                    // The transfer preferences are cleared synchronously whether or not an id was
                    // found.
                    preferences.edit().clear().commit()
                }
            } catch (ignored: RuntimeException) {
            }
        }
    }

    private suspend fun runBindMainService(): Any {
        // Holding the mutex makes a second concurrent caller wait, and that caller then sees the
        // connection the first one stored.
        MainProcessHolder.holder.withLock {
            if (MainProcessHolder.mainProcess != null) {
                AppLog.i("InstantGameLaunch", "bindMainService: already connected")
                return Unit
            }
            AppLog.d("InstantGameLaunch", "bindMainService: starting connection")
            try {
                // If the connection does not finish within five seconds the result is null, so
                // mainProcess stays null and a later call tries again.
                val result = withTimeoutOrNull(5000L) { MainProcessHolder.connectDbSync() }
                MainProcessHolder.mainProcess = result
                if (MainProcessHolder.mainProcess != null) {
                    AppLog.i("InstantGameLaunch", "bindMainService: connection successful")
                } else {
                    AppLog.e("InstantGameLaunch", "bindMainService: connection failed")
                }
            } catch (error: Exception) {
                AppLog.e("InstantGameLaunch", "bindMainService: connection error", error)
            }
        }
        return Unit
    }

    private suspend fun runEmitDownloadState(state: BaseErrorState): Any {
        AppLog.d("MiniAppDownloadManager", "emitDownloadState ${state.identity.miniAppId}: $state")
        // emit suspends this coroutine until the shared flow accepts the state.
        MiniAppDownloadManager.downloadStates.emit(state)
        return Unit
    }

    private suspend fun runPreload(info: IRunningGameInfo): Any {
        // 延迟 5 秒后预加载完整包。
        delay(5000L)
        val payload = FullPackagePreloadInfo(
            info.appId.orEmpty(),
            info.tapAppId.orEmpty(),
            if (info.isDevelop) "develop" else "release",
            info.versionId,
        )
        // A no-op callback is passed to the preload, so its outcome is not observed here.
        val callback = { _: Any?, _: Any? -> }
        val trackOptions = OfflineTrackOptions(
            "tap_mini_app",
            "auto",
            info.tapAppId.orEmpty(),
            info.appId.orEmpty(),
            if (info.isDevelop) "develop" else "release",
            info.gameStartType,
            info.sessionId
        )
        // Navigation data is attached only for a "game_nav" start with non-empty data.
        if (info.gameStartType == "game_nav" && info.gameNavData.isNotNullAndNotEmpty()) {
            trackOptions.gameNavData = info.gameNavData
        }
        OfflineResManager.INSTANCE.preloadPackage(payload, callback, null, trackOptions)
        return Unit
    }

    private suspend fun runSubpackageEmit(task: SubpackageDownloadState): Any {
        val downloadId = task.info
        val log = AppLog
        try {
            // Each download id gets its own state flow, created on first use with a null value.
            val flow = SubpackageDownloadManager.stateFlows.getOrPut(downloadId) { MutableStateFlow(null) }
            flow.emit(task)
        } catch (e: Exception) {
            log.e("SubpackageDownloadManager", "Failed to emit download state: ${e.message}")
            // If the emit fails, the method returns before removal, so the flow entry stays in the
            // map.
            return Unit
        }

        try {
            // Only these three state types remove the flow from the map; any other state leaves it
            // in place for later emissions on the same id.
            if (task is SubpackageDownloadTask || task is SubpackageDownloadRequest || task is DownloadFailedEvent) {
                SubpackageDownloadManager.stateFlows.remove(downloadId)
            }
        } catch (e: Exception) {
            log.e("SubpackageDownloadManager", "Failed to emit download state: ${e.message}")
        }
        return Unit
    }
}
