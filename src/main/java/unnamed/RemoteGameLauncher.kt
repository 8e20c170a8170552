/*
 * Finds a local path for a remotely started mini game and downloads the game when no usable local
 * package exists. launchRemoteGame passes the start response's mini app, version and environment
 * to getGamePath2. getGamePath2 either returns a stored package path, or retires the stale
 * version, may delete an instant game's leftover directory, and then suspends in downloadGame
 * until a worker on an IO coroutine resumes it. handleRemoteMiniApp turns a resolved path into a
 * tracked load result. handleRemoteMiniApp and downloadGame cast launchArgs to LaunchTaskBinder
 * outside any catch, so any other LaunchArgs throws there.
 */
package unnamed

import android.content.Intent
import android.os.Bundle

import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.AppLog as Logger

import java.io.File
import java.util.HashMap

object RemoteGameLauncher {

    /**
     * Collects launch identifiers and tracking fields into a Bundle, which getGamePath2 hands to
     * the game info's onDownloadPaused callback. A missing versionId is stored as 0.
     */
    fun buildLaunchBundle(
        info: TapMiniAppInfo,
        miniApp: MiniAppBean?,
        intent: Intent,
    ): Bundle {
        return Bundle().apply {
            val gameId = info.id.orEmpty()
            putString("appId", info.ext.tapAppId)
            putString("miniAppId", info.id)
            putString("miniAppName", miniApp?.name)
            putInt("miniAppVersion", info.versionId ?: 0)
            putString("sessionId", info.ext.sessionId)
            putString("startScene", info.ext.startScene)
            putString("envType", info.env)
            // Both flags look up the game id in InstantOfflineManager: offlineSupported is true
            // when a downloading bean exists for it, and isFullPackage is true when a preload task
            // exists for it.
            putBoolean("offlineSupported", InstantOfflineManager.downloadingBeans[gameId] != null)
            putBoolean("isFullPackage", InstantOfflineManager.preloadTasks[gameId] != null)
            putString("referTrackInfo", info.ext.referTrackInfo)
            // The intent's logCtx extra wins over the one carried in info.ext.
            putString("logCtx", intent.getStringExtra("logCtx") ?: info.ext.logCtx)
            putString("gameType", info.gameType)
            // The map is copied into a HashMap because putSerializable needs a Serializable value.
            // When logExtra is null, the key is left out.
            info.ext.logExtra?.let { putSerializable("logExtra", HashMap(it)) }
            putString("game_nav_data", intent.getStringExtra("game_nav_data"))
        }
    }

    /**
     * 分支函数：远程游戏启动已返回数据的后续处理。
     *
     * 核心说明：
     * 游戏路径为空时上报失败结果并返回 false。<br/>
     * 即时游戏的路径加上 file:// 前缀，其他游戏直接使用该路径。<br/>
     *
     * @param info 游戏标识信息
     * @param uniqueGamePath 游戏唯一路径
     * @param startV2 远程起始配置响应
     * @param launchArgs 启动参数
     */
    fun handleRemoteMiniApp(info: TapMiniAppInfo,
        uniqueGamePath: String?,
        startV2: RuntimeStartV2Response,
        launchArgs: LaunchArgs): Boolean {
        // A null path and an empty path both count as missing. Either one reports a failed network
        // load and returns false.
        if (uniqueGamePath.isNullOrEmpty()) {
            Logger.e("RemoteLauncherUtil", "onRemoteMiniApp: start game failed, game path is null")
            // Built with no game path and failure code -2. The develop flag is true only when
            // envVersion is exactly "develop".
            val loadResult = MiniAppLaunchHelper.buildLoadResult(
                startV2.gameType,
                info,
                startV2.miniApp,
                startV2.version,
                gamePath = null,
                startV2.envVersion == "develop",
                startV2.tapLaunchData?.domains,
                startV2.tapLaunchData?.collectUploadParam,
                -2,
                "unique game path is null",
                deviceOrientation = startV2.deviceOrientation)
            MiniAppLaunchHelper.trackLoad(launchArgs,
                LoadedDataSource.NETWORK,
                loadResult,
                info.id.orEmpty())
            return false
        }
        val settingDomainPrefix = if (startV2.isInstantGame) {
            "file://$uniqueGamePath"
        } else {
            uniqueGamePath
        }
        (launchArgs as LaunchTaskBinder).setLoadingState(
            LoadingUIBean.GameLoading)
        // The binder is moved to GameLoading before the successful result is built and tracked.
        // Returning true tells the caller the launch can continue.
        val remoteLoadResult = MiniAppLaunchHelper.createLoadResult(
            info,
            settingDomainPrefix,
            startV2)
        MiniAppLaunchHelper.trackLoad(launchArgs,
            LoadedDataSource.NETWORK,
            remoteLoadResult,
            info.id.orEmpty())
        return true
    }

    /**
     * 入口函数：获取游戏路径。
     *
     * 核心说明：
     * 本地已有可用的游戏包时直接返回其路径。<br/>
     * 否则清理未在下载中的即时游戏本地缓存，再进入下载流程。<br/>
     *
     * @param launchArgs 启动参数
     * @param info 游戏标识信息
     * @param miniApp 小游戏信息
     * @param version 版本信息
     * @param env 目标环境
     * @param intent 启动意图
     */
    suspend fun getGamePath2(launchArgs: LaunchArgs,
        info: TapMiniAppInfo,
        miniApp: MiniAppBean?,
        version: MiniAppVersionBean?,
        env: String?,
        intent: Intent): Result<String> {
        Logger.d(msg = "getGamePath")
        val miniAppId = miniApp?.id.orEmpty()
        // A missing version is looked up and marked inactive with versionId -1, while the download
        // identifier below uses 0.
        val versionId = version?.versionId ?: -1
        val packageId = version?.packageId ?: 0
        var targetLocalGame = MiniAppLaunchHelper.queryMiniAppPackageInfo(
            miniAppId, versionId, packageId)?.filePath
        // An empty stored path is turned into null, so every later check only has to test for
        // null.
        targetLocalGame =
            if (targetLocalGame == null || targetLocalGame.isEmpty()) {
                null
            } else {
                targetLocalGame
            }
        val identifierVersionId = version?.versionId ?: 0
        val identifierPackageId = version?.packageId ?: 0
        val identifier = VersionIdentifier(miniAppId, identifierVersionId, env, identifierPackageId)

        // When canLaunchLocalGame accepts the stored path, that path is returned and no download
        // runs.
        if (canLaunchLocalGame(info.gameType, targetLocalGame)) {
            Logger.d("RemoteLauncherUtil", "getGamePath($miniAppId): targetLocalGame is not null")
            return Result.success(targetLocalGame!!)
        }
        // A stored path that was rejected has its version marked inactive under "release" before a
        // download starts.
        if (targetLocalGame != null) {
            MiniAppRepository.markVersionInactive(versionId, packageId, miniAppId, "release")
            if (info.gameType == "instant") {
                // Files are deleted only when this identifier has no running download task and no
                // completed override set to true, so a download still using them keeps them.
                if (!MiniAppDownloadManager.downloadingTasks.containsKey(identifier)
                    && MiniAppDownloadManager.completedOverrides[identifier] != true) {
                    // 删除残留的本地游戏目录
                    runCatching {
                        val localRoot = targetLocalGame.trim().removePrefix("file://").trimEnd('/')
                        if (localRoot.isNotEmpty()) {
                            val file = File(localRoot)
                            if (file.exists()) {
                                file.deleteRecursively()
                            }
                        }
                    }
                    // Deletion errors are swallowed by runCatching, so the stale task is always
                    // removed once this branch is reached.
                    MiniAppDownloadManager.removeStaleTask(identifier)
                }
            }
        }
        Logger.d("RemoteLauncherUtil", "getGamePath($miniAppId): downloader")
        // Any failure in the pause callback is ignored, so the download still goes ahead.
        runCatching {
            (launchArgs as LaunchTaskBinder).getGameInfo()?.onDownloadPaused(
                buildLaunchBundle(info, miniApp, intent))
        }
        return downloadGame(miniAppId, info, miniApp, identifier, launchArgs, intent)
    }

    /**
     * 主流程函数：远程启动游戏。
     *
     * 核心说明：
     * 使用远程返回的小游戏、版本与环境信息获取游戏路径。<br/>
     *
     * @param launchArgs 启动参数
     * @param info 游戏标识信息
     * @param startV2 远程起始配置响应
     * @param intent 启动意图
     */
    suspend fun launchRemoteGame(launchArgs: LaunchArgs,
        info: TapMiniAppInfo,
        startV2: RuntimeStartV2Response,
        intent: Intent): Result<String> {
        // envVersion becomes the env part of the VersionIdentifier that getGamePath2 builds.
        return getGamePath2(launchArgs, info, startV2.miniApp, startV2.version, startV2.envVersion, intent)
    }

    /**
     * 下载游戏。
     *
     * 核心说明：
     * 在 IO 协程中执行下载，挂起直到下载协程返回结果。<br/>
     * 协程被取消时交由 CancelCleanupHandler 处理。<br/>
     *
     * @param miniAppId 小游戏 ID
     * @param info 游戏标识信息
     * @param miniApp 小游戏信息
     * @param identifier 版本标识
     * @param launchArgs 启动参数
     * @param intent 启动意图
     */
    suspend fun downloadGame(miniAppId: String,
        info: TapMiniAppInfo,
        miniApp: MiniAppBean?,
        identifier: VersionIdentifier,
        launchArgs: LaunchArgs,
        intent: Intent): Result<String> {
        return suspendCancellableCoroutine<Result<String>> { continuation ->
            val job = CoroutineScope(Dispatchers.IO).launch {
                // The worker runs in a fresh IO scope that is not tied to the caller, so it stops
                // only through this job. It receives the continuation and is responsible for
                // resuming it with the path or a failure.
                MiniAppLaunchCoroutine(miniAppId,
                    info,
                    miniApp,
                    identifier,
                    continuation,
                    launchArgs,
                    intent, 2).run() }
            // The CloseAction is registered in the binder's cleanupTasks. On cancellation, the
            // same action is passed to CancelCleanupHandler together with the job.
            val closeAction = CloseAction(job)
            (launchArgs as LaunchTaskBinder).cleanupTasks.add(closeAction)
            continuation.invokeOnCancellation(CancelCleanupHandler(
                job, launchArgs, closeAction))
        }
    }
}
