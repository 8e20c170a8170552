/*
 * Reports storage used by mini apps and shared caches, cleans up after deleting mini apps, and
 * keeps a few settings in the private preferences file "lite.storage.v1" (an enabled flag, a last
 * run time and a JSON object of records). Construction publishes two objects into static holders
 * under GameCacheManager.instanceLock, and release() takes them back out under the same lock.
 * deleteMiniApp sets up the app context and the three controller proxies before calling the
 * launcher SDK, and always finishes with finishMiniAppDeletion. The busy and keep-alive checks
 * read the launch state held in HomeLaunchManager.
 */
package unnamed

import android.content.Context
import androidx.media3.datasource.cache.Cache
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.DeleteMiniAppResult
import com.taptap.game.launcher.bean.DeleteMiniAppStatus
import com.taptap.game.launcher.bean.InstalledMiniAppRecord
import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import com.taptap.lite.download.ResourceStore
import com.taptap.scegame.container.network.DradaBexHostNetwork
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.IOException

/** Reports and cleans lite storage and deletes installed mini apps. */
internal class MiniAppStorageManager(
    @JvmField val context: Context,
    internal val state: HomeLaunchManager,
    private val callbackHolder: AppContextHolder,
) {
    /**
     * getTotalCacheSize casts this holder's target back to File and uses it as the root when
     * summing the nsh image cache.
     */
    internal val cacheLruDir = DelegatingHolder(context.cacheDir, 20)
    private val appPaths = VideoCacheCleaner(context)
    // Clearing all caches empties the video caches first (PreloadCoroutine's clearCache)
    internal val beforeClear: suspend () -> Unit = appPaths::clearVideoCache
    /**
     * When a cache probe is given, getAppDataSize passes this repository to calculateAppCacheSize;
     * the two wrappers below build on it and are the objects that init publishes.
     */
    private val recordRepository = SCELoadManager(BridgeAdapter(this, 21))
    private val serviceScopedCache = MultiActionFunction(recordRepository, 8)
    private val serviceScopedDownloadListener = MultiActionFunction(serviceScopedCache, 9)
    // Everything above is set up in the constructor, so the cleanup that awaits this never waits
    internal val pendingInit = CompletableDeferred(Unit)

    init {
        // Publish this instance's cache and download listener to the shared holders.
        synchronized(GameCacheManager.instanceLock) {
            GameCacheManager.multiActionFunction = serviceScopedCache
            SubpackageDownloadManager.listener = serviceScopedDownloadListener
        }
    }

    /**
     * Each holder is cleared only while it still holds this instance's object (an identity check),
     * so releasing an older manager leaves a newer manager's objects in place.
     */
    fun release() {
        synchronized(GameCacheManager.instanceLock) {
            if (GameCacheManager.multiActionFunction === serviceScopedCache) {
                GameCacheManager.multiActionFunction = null
            }
            if (SubpackageDownloadManager.listener === serviceScopedDownloadListener) {
                SubpackageDownloadManager.listener = null
            }
        }
    }

    suspend fun deleteMiniApp(appId: String, gameEngine: String): DeleteMiniAppResult {
        initAppContext()
        H5GameControllerProxy.INSTANCE.init(ControllerDelegates.h5)
        InstantGameControllerProxy.INSTANCE.init(ControllerDelegates.instantGame)
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE)
        // Only the engines unknown, sce and game_tool gather task ids, on IO, before the deletion;
        // every other engine gets an empty list, so the follow-up step below is skipped for them.
        val taskIds = when (gameEngine) {
            "unknown", "sce", "game_tool" -> withContext(Dispatchers.IO) { CancelExecutionOverrider(appId) }
            else -> emptyList()
        }
        try {
            val result = GameEngineLauncherSDK.deleteMiniAppAndAwait(context, gameEngine, appId, null)
            if (result.status == DeleteMiniAppStatus.SUCCESS && taskIds.isNotEmpty()) {
                // NonCancellable lets the follow-up step on the task ids finish even if the caller
                // is cancelled after the SDK reported success.
                withContext(NonCancellable + Dispatchers.IO) { BackButtonBinding(taskIds) }
            }
            // The SDK result is returned unchanged, whatever its status; only exceptions leave the
            // method some other way.
            return result
        } finally {
            // Runs even when the deletion fails or is cancelled.
            withContext(NonCancellable + Dispatchers.IO) { finishMiniAppDeletion(appId) }
        }
    }

    /**
     * Passing null clears the listener on the shared HomeLaunchManager.
     */
    fun setStateListener(listener: (suspend () -> Any?)?) {
        state.stateListener = listener
    }

    fun setCallback(convert: ResponseCallback?) {
        state.callback = convert
    }

    fun setEnabled(enabled: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isEnabled sees the new value immediately.
        prefs().edit().putBoolean("enabled", enabled).apply()
    }

    fun setLastRunTime(lastRunTime: Long) {
        prefs().edit().putLong("lastRun", lastRunTime).apply()
    }

    fun setActive(active: Boolean) {
        // PrewarmManager.reset runs only on a change from false to true; setting true to true or
        // true to false skips it, and any exception from reset is swallowed.
        val becameActive = !state.active && active
        state.active = active
        if (becameActive) {
            runCatching { PrewarmManager.reset() }
        }
    }

    fun removeRecord(appId: String) {
        // The lock covers the whole read, modify and write, so two removals cannot overwrite each
        // other's edits.
        synchronized(GameCacheManager.recordsLock) {
            if (appId.isBlank()) {
                return
            }
            val prefs = prefs()
            val raw = prefs.getString("records", null) ?: return
            val records = runCatching { JSONObject(raw) }.getOrNull()
            // A blank id, a missing records string or text that is not valid JSON leaves the
            // preferences untouched; a write happens only when the id was present as a key.
            if (records != null && records.remove(appId) != null) {
                prefs.edit()
                    .putString("records", records.toString())
                    .apply()
            }
        }
    }

    /**
     * The quick return is outside the lock. The SDK's context (AppContextHolder2) is set only when
     * it is still null, so an existing value is never replaced.
     */
    fun initAppContext() {
        // Only AppContextHolder.appContext is checked here; once it is set, AppContextHolder2 is
        // never looked at again.
        if (AppContextHolder.appContext != null) {
            return
        }
        AppContextHolder.appContext = context.applicationContext
        synchronized(AppContextHolder2::class.java) {
            if (AppContextHolder2.mApplicationContext == null) {
                AppContextHolder2.mApplicationContext = context.applicationContext
            }
        }
    }

    fun isEnabled(): Boolean {
        // Returns false until a value has been written.
        return prefs().getBoolean("enabled", false)
    }

    fun getLastRunTime(): Long {
        return prefs().getLong("lastRun", 0L)
    }

    // A game is running: its files may change under a size walk
    fun hasActiveSession(): Boolean = state.hasActiveGame()

    fun isBusy(): Boolean {
        // Any one of these is enough: a runtime status other than IDLE, a pending launch, or an
        // active ProcessStateHolder.
        return state.runtime.currentStatus() != RuntimeStatus.IDLE ||
            state.pendingLaunches > 0 ||
            ProcessStateHolder.isActive()
    }

    fun shouldKeepAlive(): Boolean {
        val runtime = state.runtime
        // This is worked out before the early return, but it is used only in the branch for
        // ordinal 4.
        val hasKeepAliveGame = state.sessions.values.any { record ->
            record.runtimeFamily == RuntimeFamily.DRADABEX || record.runtimeFamily == RuntimeFamily.GAME_TOOL
        }
        val launchInFlight = state.pendingLaunches > 0
        val processActive = ProcessStateHolder.isActive()
        if (launchInFlight || processActive) {
            return true
        }
        // Status ordinal 1 always keeps the process alive; ordinal 4 only for keep-alive runtimes.
        return when (runtime.status.ordinal) {
            0, 2, 3 -> false
            1 -> true
            4 -> {
                val foregroundFamily = runtime.foreground?.runtimeFamily
                // For example, with ordinal 4, no DRADABEX or GAME_TOOL session and a foreground
                // of another family, the result is false; the same case with no foreground at all
                // gives true.
                hasKeepAliveGame ||
                    foregroundFamily == null ||
                    foregroundFamily == RuntimeFamily.DRADABEX ||
                    foregroundFamily == RuntimeFamily.GAME_TOOL
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    suspend fun loadAllInstalledGameRecords() =
        GameEngineLauncherSDK.loadAllInstalledGameRecords(context)

    @Throws(IOException::class)
    fun getAppSize(record: InstalledMiniAppRecord, cacheProbe: AppCacheInfo?): Long? {
        // With no probe, the instant game dirs are listed again on every call; with a probe, its
        // gameDirs are reused, so a caller sizing many records can collect them once.
        val instantGameDir = if (cacheProbe == null) {
            GameCacheUtils.collectAppDirs(GameFileUtil.getInstantGameDirs(context))
        } else {
            cacheProbe.gameDirs
        }
        return GameCacheUtils.computeSubDirSize(instantGameDir, record.miniAppId)
    }

    @Throws(IOException::class)
    fun getAppDataSize(record: InstalledMiniAppRecord, cacheProbe: AppCacheInfo?): Long? {
        // With no probe, every root is resolved on each call and the last two arguments are null;
        // with a probe, the legacy root entry is built only for a non-empty miniAppId, and the
        // repository and the canonical apps dir are passed.
        return if (cacheProbe == null) {
            val appDir = record.dir
            val rootDir = DownloaderUtils.INSTANCE.getAppRootDir(context, record.miniAppId)
            val downloaderRootDir = File(DownloaderUtils.INSTANCE.getRootDir(context))
            val instantGameDataDirs = GameFileUtil.getInstantGameDirs(context)
            GameCacheUtils.calculateAppCacheSize(
                appDir,
                rootDir,
                runCatching { downloaderRootDir.canonicalFile }.getOrNull(),
                GameCacheUtils.collectAppDirs(instantGameDataDirs),
                record.miniAppId,
                null,
                null,
            )
        } else {
            GameCacheUtils.calculateAppCacheSize(
                record.dir,
                record.miniAppId.takeIf(String::isNotEmpty)?.let {
                    File(cacheProbe.legacyRootDir, record.miniAppId)
                },
                cacheProbe.rootDirCanonical,
                cacheProbe.dataDirs,
                record.miniAppId,
                recordRepository,
                cacheProbe.appsDirCanonical,
            )
        }
    }

    fun getAppDir(record: InstalledMiniAppRecord, cacheProbe: AppCacheInfo?): SizeResult {
        // The fallback to the update dir under filesDir is used both when there is no probe and
        // when resolving against the probe's storageRoot yields null.
        return cacheProbe?.let { GameCacheUtils.resolveSizeResult(it.storageRoot, record.dir) }
            ?: GameCacheUtils.resolveSizeResult(GameCacheUtils.resolveUpdateDir(context.filesDir), record.dir)
    }

    fun getTotalCacheSize(): Long? {
        // While a game is active, the update-cleanup leftovers are not walked and count as 0.
        val updateCleanupSize = if (state.hasActiveGame()) {
            0L
        } else {
            val cleanupRoot = GameCacheUtils.getCanonicalDir(context.filesDir)
            val names = cleanupRoot?.list()
            if (cleanupRoot == null || names == null) {
                0L
            } else {
                val rootPath = GameCacheUtils.withTrailingSeparator(cleanupRoot.path)
                var total = 0L
                for (name in names) {
                    // Only top-level entries with this prefix count, and an entry that fails to
                    // size adds 0 rather than ending the sum; for example, .update-cleanup-a at 3
                    // MB plus notes.txt gives 3 MB.
                    if (name.startsWith(".update-cleanup-")) {
                        total += runCatching { GameCacheUtils.sizeOfFileOrDir(File(rootPath + name)) }.getOrDefault(0L)
                    }
                }
                total
            }
        }
        val nshImageCacheSize = GameCacheUtils.sumNamedFileSizes(
            cacheLruDir.target as File,
            "nsh/com.dirichlet.taptaplite.nsh/images",
        )
        val liteGameIconCacheSize = GameCacheUtils
            .sumNamedFileSizes(context.cacheDir, "lite-game-icons")
        val h5LocalCacheSize = GameCacheUtils
            .sumNamedFileSizes(context.cacheDir, "h5-local-cache")
        var size = 0L
        val filesDir = context.filesDir
        val currentTimeMs = System.currentTimeMillis()
        val downloadsDir = filesDir.toReviewImageDownloadsDirOrNull()
        val rawDownloadFiles = downloadsDir?.listFiles()
        if (downloadsDir != null && rawDownloadFiles != null) {
            val reviewDownloadsDirPath = filesDir.toReviewImageDownloadsDirPathOrNull()
            // Each listed file is resolved again and counted only if it passes the review image
            // check at the current time; negative lengths count as 0.
            rawDownloadFiles.forEach { rawFile ->
                downloadsDir.toReviewImageDownloadFileOrNull(rawFile)
                    ?.takeIf { it.isReviewImageDownloadFile(reviewDownloadsDirPath, currentTimeMs) }
                    ?.let { file -> size += maxOf(0L, file.length()) }
            }
        }
        val dradabexCasSize = DradaBexHostNetwork.casSizeBytes(File(context.cacheDir, "dradabex-cas"))
        // The legacy cleanup runs as a side effect of this size query, before the resource
        // download cache is measured.
        ResourceDownloadBootstrap.cleanLegacyOnce(context)
        val resourceDownloadCacheSize = ResourceDownloadBootstrap.downloader
            ?.let { ResourceStore.directorySize(it.root) }
            ?: ResourceStore.directorySize(File(context.cacheDir, "resource-download-v1"))
        // This counts as 0 during an active update download. Otherwise app-update is counted only
        // if it is a directory whose canonical path equals its absolute path, so a symlinked
        // app-update is not followed; an IOException also counts as 0.
        val appUpdateCacheSize = if (AppUpdateManager.hasActiveDownload(context)) {
            0L
        } else {
            val cacheDir: File? = (context.applicationContext ?: context).cacheDir
            if (cacheDir != null && cacheDir.exists()) {
                try {
                    val updateDir = File(cacheDir.canonicalFile, "app-update")
                    if (updateDir.exists() &&
                        updateDir.isDirectory &&
                        updateDir.canonicalFile == updateDir.absoluteFile
                    ) {
                        AppUpdateManager.directorySize(updateDir)
                    } else {
                        0L
                    }
                } catch (e: IOException) {
                    0L
                }
            } else {
                0L
            }
        }
        // The result is the plain sum of eight parts.
        return resourceDownloadCacheSize +
            dradabexCasSize +
            size +
            h5LocalCacheSize +
            liteGameIconCacheSize +
            nshImageCacheSize +
            appUpdateCacheSize +
            updateCleanupSize
    }

    fun getVideoCacheSize(): Long? {
        // canonicalFile can throw IOException before the cache is looked up.
        val gameCacheDir = appPaths.context.cacheDir.canonicalFile
        val videoCache = try {
            // The media3 Cache is obtained by reflection, and any reflective failure is rethrown
            // as an IOException with a fixed message.
            VideoCacheLoader.cacheHandles().cacheMethod.invoke(null) as Cache?
        } catch (e: ReflectiveOperationException) {
            throw IOException("\u65e0\u6cd5\u8bbf\u95ee\u89c6\u9891\u7f13\u5b58\uff0c\u8bf7\u91cd\u8bd5", e)
        }
        // When no Cache instance is returned, the nsh-video directory is summed instead;
        // lite-video-v1 is always added, so no instance, nsh-video at 5 MB and lite-video-v1 at 2
        // MB give 7 MB.
        val legacyCacheTotal = videoCache?.cacheSpace
            ?: GameCacheUtils.sumNamedFileSizes(gameCacheDir, "nsh-video")
        return GameCacheUtils.sumNamedFileSizes(gameCacheDir, "lite-video-v1") + legacyCacheTotal
    }

    // The cache-state scan records a failed size instead of throwing
    fun getSdcardRuntimeAppCacheSize(): Result<Long> = runCatching { getTotalCacheSize() ?: 0L }

    /**
     * The same wrapping applies to video sizes; a reflective failure ends up as a failed Result.
     */
    fun calculateRuntimeCacheSize(): Result<Long> = runCatching { getVideoCacheSize() ?: 0L }

    fun getRecordsJson(): JSONObject {
        // A missing key parses as an empty object and corrupt text also gives an empty object;
        // each call returns a freshly parsed object, so edits to it are not saved.
        return runCatching {
            JSONObject(prefs().getString("records", "{}") ?: "{}")
        }.getOrElse { JSONObject() }
    }

    /**
     * The enabled, lastRun and records keys all live in this one private file.
     */
    private fun prefs() = context.getSharedPreferences("lite.storage.v1", Context.MODE_PRIVATE)
}
