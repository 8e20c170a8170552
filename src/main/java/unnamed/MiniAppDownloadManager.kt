/*
 * Tracks main-package downloads of mini apps, keyed by a VersionIdentifier built from app id,
 * version id, env and package id. submitDownloadTaskNow checks its input and drops a finished
 * entry whose install folder is missing, then launches submitDownloadTask on scope; that maps a
 * numeric priority to an InstallMode and calls downloadApp, which creates, registers and starts
 * the download. Three concurrent maps hold in-flight tasks, finished tasks and identifiers forced
 * to count as complete, and one state flow carries the latest event of whichever identifier wrote
 * last. The removal methods keep the maps and that flow in step by clearing the flow whenever it
 * still names a removed identifier.
 */
package unnamed

import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * MiniApp 下载管理器
 */
object MiniAppDownloadManager {

    /**
     * submitDownloadTaskNow launches its work here; the context combines the IO dispatcher with a
     * job from DownloadConfigHolder.newJob.
     */
    @JvmField
    val scope = ThemisSdkUtils.wrapWithScope(
        Dispatchers.IO + DownloadConfigHolder.newJob(),
    )

    // 当前最新的下载任务
    private val currentTask = MutableStateFlow<BaseErrorState?>(null)
    // The same state as published by the startup task that emits a download state
    val downloadStates: MutableStateFlow<BaseErrorState?>
        get() = currentTask
    // 已进入"已完成"阶段（DownloadFinishedEvent）的任务集合
    @JvmField
    val downloadedTasks = ConcurrentHashMap<VersionIdentifier, LauncherDownloadTask>()
    // 正在下载的任务集合
    @JvmField
    val downloadingTasks = ConcurrentHashMap<VersionIdentifier, LauncherDownloadTask>()
    // 视为已完成的任务标记
    @JvmField
    val completedOverrides = ConcurrentHashMap<VersionIdentifier, Boolean>()

    /**
     * 恢复暂停的下载任务
     */
    @JvmStatic
    fun resumePausedDownloadTasks() {
        ContainerLog.logger.d(
            "MiniAppDownloadManager",
            "resumePausedDownloadTask",
        )
        // ConcurrentHashMap iteration is weakly consistent, so tasks added during this loop may or
        // may not be seen; only tasks with status -2 are restarted, and all others are left alone.
        downloadingTasks.forEach { (key, task) ->
            // -2: 已暂停
            if (task.status == -2) {
                ContainerLog.logger.d(
                    "MiniAppDownloadManager",
                    "downloadingTasks resume $key",
                )

                task.start()
            }
        }
    }

    /**
     * 取消下载并从 downloadingTasks、downloadedTasks、currentTask 中移除
     *
     * @param miniAppId 要取消下载的小程序 id
     */
    fun removeTasksByMiniAppId(miniAppId: String) {
        // Matches on miniAppId alone, so every version, env and package of that app is removed;
        // finished entries also reset the shared flow if it still names them.
        downloadedTasks.entries.let { entries ->
            val it = entries.iterator()
            while (it.hasNext()) {
                val e = it.next()
                if (e.key.miniAppId == miniAppId) {
                    it.remove()
                    if (currentTask.value?.identity == e.key) {
                        currentTask.value = null
                    }
                }
            }
        }
        // In-flight tasks are cancelled before removal so the running download stops and is no
        // longer reachable through the map.
        downloadingTasks.entries.let { entries ->
            val it = entries.iterator()
            while (it.hasNext()) {
                val e = it.next()
                if (e.key.miniAppId == miniAppId) {
                    e.value.cancel()
                    it.remove()
                }
            }
        }
    }

    /**
     * 更新当前下载状态
     */
    @JvmStatic
    fun launchCurrentTask(state: BaseErrorState) {
        // Written in the callers' order, so an install's success is never overwritten by its start.
        currentTask.value = state
    }

    /**
     * 构建下载上报信息
     */
    @JvmStatic
    fun createDownloadRecord(
        miniApp: MiniAppBean,
        version: MiniAppVersionBean,
        envVersion: String?,
        miniAppInfo: LaunchArgs?,
        subPackageIndex: Int?,
    ): DownloadTrackBaseInfo {
        // With no launch args, source, subSource and preloadFlag stay null and cacheFlag is false.
        val trackParams = miniAppInfo?.trackParams
        return DownloadTrackBaseInfo(
            envVersion,
            version.packageId,
            trackParams?.source,
            version.versionId,
            trackParams?.subSource,
            miniApp.appId,
            trackParams?.cacheFlag ?: false,
            version.version,
            miniApp.id,
            trackParams?.preloadFlag,
            subPackageIndex,
        )
    }

    /**
     * 获取下载状态
     *
     * @param miniAppId 版本标识
     * @return 返回下载状态的 Flow
     */
    fun getDownloadState(miniAppId: VersionIdentifier): Flow<BaseErrorState?> {
        // A finished task with status -3 short-circuits to a one-shot answer; any other case falls
        // through to the shared flow.
        val task = downloadedTasks[miniAppId]
        // -3: 已完成
        if (task != null && task.status == -3) {
            // If the package folder cannot be resolved, the result is null and the install counts
            // as invalid.
            val installDir = runCatching {
                DownloaderUtils.INSTANCE.getAppPackageDir(
                    AppContextHolder2.mApplicationContext,
                    miniAppId.miniAppId,
                    miniAppId.versionId,
                    miniAppId.env,
                    miniAppId.packageId,
                )
            }.getOrNull()
            // The install counts as valid only if its "game" subdirectory exists (isMiniGameDirExist).
            val dirValid = installDir != null && isMiniGameDirExist("instant", File(installDir, "game").path)
            // An override set to true keeps the task counted as complete even when its install
            // folder is gone.
            val overrideComplete = completedOverrides[miniAppId] == true

            // Example: the folder is missing and there is no override, so removeStaleTask runs and
            // the caller then waits on the shared flow instead of getting a stale finished event.
            if (!dirValid && !overrideComplete) {
                ContainerLog.logger.w(
                    "MiniAppDownloadManager",
                    "$miniAppId getDownloadState: stale Completed task with invalid install dir, resetting",
                )
                removeStaleTask(miniAppId)
            } else {
                ContainerLog.logger.d(
                    "MiniAppDownloadManager",
                    "$miniAppId getDownloadState: already Completed",
                )
                // Prefers the task's final path when one is set, else its file path.
                val targetPath = task.finalPath.get() ?: task.filePath
                // This flow emits once and completes, unlike the shared flow below.
                return flowOf(
                    DownloadFinishedEvent(
                        miniAppId,
                        File(targetPath),
                    ),
                )
            }
        }
        // StateFlow replays its current value to a new collector and never completes; it is
        // conflated, so a slow collector can miss intermediate states. A null value never passes
        // this filter, so resets are not seen by observers.
        return currentTask
            .filter { it?.identity == miniAppId }
            .onEach { ContainerLog.logger.d("MiniAppDownloadManager", "Observed state for $miniAppId: $it") }
    }

    /**
     * 根据小程序id删除已下载
     *
     * @param miniAppId 小程序id
     */
    fun removeDownloadedTasksByMiniAppId(miniAppId: String) {
        // Same matching as removeTasksByMiniAppId, but in-flight downloads keep running.
        downloadedTasks.entries.let { entries ->
            val iterator = entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key.miniAppId == miniAppId) {
                    iterator.remove()
                    val task = currentTask.value
                    if (task?.identity == entry.key) {
                        currentTask.value = null
                    }
                }
            }
        }
    }

    /**
     * 清理陈旧的下载任务（避免返回过期状态）
     *
     * @param versionIdentifierBean 版本标识
     */
    fun removeStaleTask(versionIdentifierBean: VersionIdentifier) {
        // Does nothing while a download of this identifier is still in flight or it is marked
        // complete, so only a truly stale finished entry is dropped.
        if (!downloadingTasks.containsKey(versionIdentifierBean) && completedOverrides[versionIdentifierBean] != true) {
            downloadedTasks.remove(versionIdentifierBean)
            if (currentTask.value?.identity == versionIdentifierBean) {
                currentTask.value = null
            }
        }
    }

    /**
     * 取消除指定任务外的所有正在下载的任务。
     *
     * @param excludeIds 需要保留的下载任务 ID 列表
     */
    fun cancelDownloadingTasksExcept(excludeIds: List<VersionIdentifier>) {
        // excludeIds is a List, so each check scans it; an empty list cancels and removes every
        // in-flight download.
        val iterator = downloadingTasks.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key !in excludeIds) {
                entry.value.cancel()
                iterator.remove()
            }
        }
    }

    /**
     * 提交下载任务
     *
     * @param miniApp 小程序
     * @param entryPackage 入口包信息
     * @param version 版本信息
     * @param domains 域名信息
     * @param launchPath 启动路径
     * @param envVersion 环境版本
     * @param priority 下载优先级
     * @param forceDownload 强制下载标志
     * @param downloadState 启动参数
     */
    fun submitDownloadTaskNow(
        miniApp: MiniAppBean,
        entryPackage: MiniAppEntryPackageBean,
        version: MiniAppVersionBean,
        domains: MiniAppDomainsBean?,
        launchPath: String?,
        envVersion: String,
        priority: Int = 5,
        forceDownload: Boolean = false,
        downloadState: LaunchArgs? = null,
    ) {
        // Built before validation so that even the error event carries an identity that observers
        // can filter on.
        val versionIdentifier = VersionIdentifier(
            miniApp.id,
            version.versionId,
            envVersion,
            version.packageId,
        )

        // An empty id or a versionId of 0 or less publishes an ExceptionResult and starts nothing.
        if (miniApp.id.isEmpty() || version.versionId <= 0) {
            ContainerLog.logger.e(
                "MiniAppDownloadManager",
                buildString {
                    append("submitDownloadTask: invalid args, miniAppId='")
                    append(miniApp.id)
                    append("', versionId=")
                    append(version.versionId)
                    append(", packageId=")
                    append(version.packageId)
                    append("; emit Error and skip")
                },
            )
            launchCurrentTask(
                ExceptionResult(
                    versionIdentifier,
                    IllegalArgumentException("invalid miniApp.id or version: id='${miniApp.id}', versionId=${version.versionId}"),
                ),
            )
            return
        }

        // 已完成的任务若安装目录无效则移除
        downloadedTasks[versionIdentifier]?.let { task ->
            val targetDir = DownloaderUtils.INSTANCE.getAppPackageDir(
                AppContextHolder2.mApplicationContext,
                miniApp.id,
                version.versionId,
                envVersion,
                version.packageId,
            )
            // Validity is judged on the "game" subfolder inside the package directory.
            val isValid = isMiniGameDirExist("instant", targetDir?.let { File(it + "/game").path })
            if (!isValid && completedOverrides[versionIdentifier] != true) {
                ContainerLog.logger.w(
                    "MiniAppDownloadManager",
                    "submitDownloadTask: ${miniApp.id} in downloadedTasks but install dir invalid, removing and resetting state",
                )
                // Two-argument remove only succeeds if the map still holds this same task, so an
                // entry replaced concurrently is kept.
                if (downloadedTasks.remove(versionIdentifier, task)) {
                    if (currentTask.value?.identity == versionIdentifier) {
                        currentTask.value = null
                    }
                }
            }
        }

        // Returns before the download starts; the installed-app lookup and the submission run on
        // IO, so callers learn the outcome only through the shared flow.
        scope.launch(Dispatchers.IO) {
            // An installed copy of the app (any version) lets submitDownloadTask lower the priority.
            submitDownloadTask(
                miniApp = miniApp,
                entryPackage = entryPackage,
                version = version,
                domains = domains,
                launchPath = launchPath,
                envVersion = envVersion,
                levelPriority = priority,
                forceDownload = forceDownload,
                miniAppInfo = downloadState,
                libInstallInfo = MiniAppRepository.queryMiniAppInfo(miniApp.id, envVersion),
            )
        }
    }

    /**
     * 启动下载应用（下载主包）
     *
     * @param url 下载地址
     * @param md5 文件MD5值
     * @param miniApp 小程序
     * @param version 版本信息
     * @param domains 域名信息
     * @param launchPath 启动路径
     * @param envVersion 环境版本
     * @param modeFromPriority 下载优先级
     * @param versionIdentifierBean 版本标识
     * @param miniAppInfo 启动参数
     * @param totalBytes 文件总字节数
     */
    private suspend fun downloadApp(
        url: String?,
        md5: String?,
        miniApp: MiniAppBean,
        version: MiniAppVersionBean,
        domains: MiniAppDomainsBean?,
        launchPath: String?,
        envVersion: String,
        modeFromPriority: InstallMode,
        versionIdentifierBean: VersionIdentifier,
        miniAppInfo: LaunchArgs?,
        totalBytes: Long?,
    ) {
        val miniAppId = miniApp.id
        // Returns without publishing any state, so observers of this identifier see no change.
        if (miniAppId.isEmpty() || url.isNullOrEmpty()) {
            ContainerLog.logger.e(
                "MiniAppDownloadManager",
                buildString {
                    append("downloadApp failed: arg is Empty ")
                    append(miniAppId)
                    append(", ")
                    append(url)
                },
            )
            return
        }
        ContainerLog.logger.d(
            "MiniAppDownloadManager",
            "downloadApp: miniAppId = $miniAppId",
        )

        // The version is marked inactive before its old files are deleted and downloaded again.
        MiniAppRepository.markVersionInactive(
            versionId = version.versionId,
            packageId = version.packageId,
            miniAppId = miniAppId,
            env = envVersion,
        )

        val appPackagePath =
            DownloaderUtils.INSTANCE
                .getAppPackage(
                    AppContextHolder2.mApplicationContext,
                    miniAppId,
                    version.versionId,
                    envVersion,
                    version.packageId,
                )
        // An earlier download of this same identifier is stopped before its files are removed.
        downloadingTasks.remove(versionIdentifierBean)?.cancel()
        // Clears the whole folder of the previous package; a failure to delete is ignored and the
        // download proceeds.
        runCatching {
            val dir = appPackagePath?.parentFile
            if (dir != null && dir.exists()) {
                dir.deleteRecursively()
            }
        }

        val path = appPackagePath?.absolutePath
        ContainerLog.logger.d(
            "MiniAppDownloadManager",
            "downloadApp: appPackagePath = $path",
        )

        // A null package path also returns without publishing any state.
        if (path.isNullOrEmpty()) {
            ContainerLog.logger.e(
                "MiniAppDownloadManager",
                "downloadApp failed: appPackagePath is null",
            )
            return
        }

        // Only SUPER-mode launches report the resource-download start to the launch args.
        if (modeFromPriority == InstallMode.SUPER) {
            miniAppInfo?.dispatchLaunch(LaunchOption.RES_DOWN_START)
        }

        val id = miniApp.id
        val packagePath = appPackagePath?.absolutePath ?: ""
        if (url.isEmpty() || packagePath.isEmpty() || id.isEmpty()) {
            ContainerLog.logger.e(
                "MiniAppDownloadManager",
                "createDownloadTask: args is empty,$packagePath,$id,$url",
            )
        } else {
            ContainerLog.logger.d(
                "InstantGameLaunch",
                "MiniAppDownloadManager.createDownloadTask: Creating task. miniAppId: $id, url: $url, path: $packagePath, priority: $modeFromPriority",
            )
            DownloadConfigHolder.ensureInit()
            // A missing config throws out of downloadApp and submitDownloadTask into the scope
            // coroutine; no error state is published.
            val downloadConfig = DownloadConfigHolder.config
                ?: throw IllegalStateException("Resource download configuration missing")
            val retryCount = downloadConfig.getRetryCount()
            val download = HostBridge.createDownload(12, url, packagePath, id)
            // totalBytes is null when the entry package gave no positive size.
            download.setMetadata("sdk-main-package", versionIdentifierBean.toString(), totalBytes, md5)
            download.showNotification = false
            download.setInstallMode(modeFromPriority)
            download.callback = MiniAppDownloadListener(
                id,
                versionIdentifierBean,
                appPackagePath,
                miniApp,
                version,
                domains,
                launchPath,
                envVersion,
                modeFromPriority,
                miniAppInfo,
                retryCount,
            )
            // Registered before start so cancellation and removal can reach the task from its
            // first callback on; the started event is published before start, so any state written
            // later for this identifier replaces it rather than the reverse.
            downloadingTasks[versionIdentifierBean] = download

            launchCurrentTask(
                DownloadStartedEvent(versionIdentifierBean),
            )

            download.start()

            // The fetch record carries no subpackage index, and a null md5 is passed as an empty
            // string.
            DownloadTasks.scheduleVerifiedFetch(
                "mainPackage",
                url,
                md5.orEmpty(),
                createDownloadRecord(miniApp, version, envVersion, miniAppInfo, null),
            )
        }
    }

    /**
     * 提交下载任务
     *
     * @param miniApp 小程序
     * @param entryPackage 入口包信息
     * @param version 版本信息
     * @param domains 域名信息
     * @param launchPath 启动路径
     * @param envVersion 环境版本
     * @param levelPriority 下载优先级
     * @param forceDownload 强制下载标志
     * @param miniAppInfo 启动参数
     * @param libInstallInfo 库安装信息
     */
    suspend fun submitDownloadTask(
        miniApp: MiniAppBean,
        entryPackage: MiniAppEntryPackageBean,
        version: MiniAppVersionBean,
        domains: MiniAppDomainsBean?,
        launchPath: String?,
        envVersion: String,
        levelPriority: Int,
        forceDownload: Boolean,
        miniAppInfo: LaunchArgs?,
        libInstallInfo: TapMiniAppDbInfo?,
    ) {
        val miniAppId: String = miniApp.id
        val versionIdentifierBean =
            VersionIdentifier(
                miniAppId,
                version.versionId,
                envVersion,
                version.packageId,
            )

        // Examples: 0 or any negative number gives SUPER, the default 5 gives NORMAL, 8 gives LOW,
        // and 10 or more falls back to NORMAL.
        var modeFromPriority =
            when (levelPriority) {
                in Int.MIN_VALUE..0 -> InstallMode.SUPER
                1, 2, 3 -> InstallMode.HIGH
                4, 5, 6 -> InstallMode.NORMAL
                7, 8, 9 -> InstallMode.LOW
                else -> InstallMode.NORMAL
            }
        // SUPER cancels every in-flight download, including other apps, so this one does not
        // compete for bandwidth.
        if (modeFromPriority == InstallMode.SUPER) {
            cancelDownloadingTasksExcept(
                emptyList(),
            )
        }

        // Reassignment is by ordinal: 2 becomes NORMAL, 3 becomes HIGH, and every other ordinal
        // becomes LOW. A forced download keeps the original mode.
        if (libInstallInfo != null && !forceDownload) {
            modeFromPriority =
                when (modeFromPriority.ordinal) {
                    2 -> InstallMode.NORMAL
                    3 -> InstallMode.HIGH
                    else -> InstallMode.LOW
                }
        }

        downloadApp(
            url = entryPackage.url.orEmpty(),
            md5 = entryPackage.md5.orEmpty(),
            miniApp = miniApp,
            version = version,
            domains = domains,
            launchPath = launchPath,
            envVersion = envVersion,
            modeFromPriority = modeFromPriority,
            versionIdentifierBean = versionIdentifierBean,
            miniAppInfo = miniAppInfo,
            totalBytes = entryPackage.sizeBytes.takeIf {
                // A size of 0 or less is sent as unknown.
                it > 0L
            },
        )

        val finalMode = modeFromPriority
        // downloadApp only starts the download, so these logs mark submission, not a finished
        // download.
        ContainerLog.logger.i(
            "MiniAppDownloadManager",
            "submit download task completed: $miniAppId",
        )
        ContainerLog.logger.i(
            "InstantGameLaunch",
            "MiniAppDownloadManager.submitDownloadTask: New task submitted. miniAppId: $miniAppId, priority: $finalMode",
        )
    }
}
