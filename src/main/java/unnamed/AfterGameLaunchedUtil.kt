/*
 * Handles the work that follows a mini app launch: it compares the launched game type with the
 * server's type, clears caches and stops the game when "game_tool" is on either side, and writes
 * launch data and server versions to the local DB only when they hold something new. It also
 * deletes game tool caches through a callback bridged to a suspend call with a timeout, and syncs
 * permissions. Background launch work runs on the shared scope, and DB writes go through
 * MiniAppRepository.
 */
package unnamed

import android.app.Activity
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.database.ServerVersionDBInfo
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy
import com.taptap.instantgame.capability.dependency.utils.DownloaderUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 游戏启动后的附加操作：启动游戏任务、同步权限、DB 操作、游戏类型变更处理。
 *
 * 日志统一以 `AfterGameLaunchedUtil` 为 tag。
 */
object AfterGameLaunchedUtil {

    /**
     * SupervisorJob keeps one failed launch task from cancelling the scope or its sibling tasks,
     * and Dispatchers.IO suits the DB and file work these tasks do.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private const val TAG = "AfterGameLaunchedUtil"

    // --- 游戏类型变更处理 ---

    /**
     * 检测启动中类型与服务端返回类型是否不一致，一旦涉及 game_tool 就清理本地缓存并停止当前游戏。
     * - 任意一侧为 "game_tool"（双向）
     *
     * @return true 表示已清理并停止当前游戏，false 表示无需处理
     */
    suspend fun handleGameToolTypeChange(
        miniAppId: String,
        localDbInfo: TapMiniAppDbInfo?,
        config: RuntimeStartV2Response,
        miniAppInfo: LaunchArgs,
    ): Boolean {
        val logger = ContainerLog.logger
        // With no local record there is no launched type to compare, so the method reports that
        // nothing was handled.
        val launchedType = localDbInfo?.gameType ?: return false
        val serverType = config.gameType
        if (launchedType == serverType) return false

        // For example, launched "h5" and server "game_tool" leads to cleanup, while "h5" and "sce"
        // returns false even though the types differ.
        val involvesGameTool = launchedType == "game_tool" ||
            serverType == "game_tool"
        if (!involvesGameTool) return false

        logger.w(
            TAG,
            "game_tool type changed by server: launched=$launchedType server=$serverType, clear cache and stop current launch for miniAppId=$miniAppId"
        )
        // Cleanup failures are logged and swallowed, so the game is still shut down and true is
        // still returned.
        try {
            if (miniAppId.isNotEmpty()) {
                RuntimeFilingCache.INSTANCE.removeAll(miniAppId)
                MiniAppRepository.deleteMiniApp(miniAppId)
            }
            if (miniAppId.isEmpty()) {
                logger.w("GameLauncherDB", "deleteServerVersion: miniAppId is empty, skip")
            } else {
                MiniAppRepository.deleteServerVersion(miniAppId)
            }
            PreloadManager.deletePreloadLaunchResource(miniAppId)
        } catch (t: Throwable) {
            logger.e(TAG, "clear cache on game_tool type change failed: ${t.message}")
        }

        (miniAppInfo as LaunchTaskBinder).shutdownGame(launchedType, miniAppId)
        return true
    }

    // --- 数据库操作：saveMiniAppInfo ---

    /**
     * 根据服务端返回的启动数据生成 DB 信息，与本地不一致时写入 DB。
     */
    suspend fun saveMiniAppInfoIfChanged(
        localDbInfo: TapMiniAppDbInfo?,
        instantLaunchParams: String?,
        config: RuntimeStartV2Response,
    ) {
        val gameType = config.gameType
        // Each game type reads its launch parameters from a different section of the response,
        // "instant" uses the caller-supplied value, and any other type gets null.
        val launchParams = when (gameType) {
            "h5" -> config.h5LaunchData?.launchUrl
            "sce" -> config.sparkLaunchData?.launchParams
            "game_tool" -> config.gameToolLaunchData?.launchParams
            "instant" -> instantLaunchParams
            else -> null
        }
        // If the mapper returns null, the check below skips the write entirely.
        val dbInfo = MiniAppDbInfoMapper.create(
            launchParams,
            config.miniApp.appId,
            config.miniApp,
            config.version,
            config.envVersion,
            gameType,
            config.tapLaunchData?.domains,
            config.deviceOrientation,
            // game_tool 固定使用 dradabex 引擎，其余取服务端下发的 SCE 引擎类型
            if (gameType == "game_tool") "dradabex" else config.sparkLaunchData?.sceEngineType,
        )
        // Comparing with the local record first avoids rewriting the DB on launches where nothing
        // has changed.
        if (dbInfo != null && localDbInfo != dbInfo) {
            MiniAppRepository.saveMiniAppInfo(dbInfo)
        }
    }

    // --- 清理 game_tool 缓存 ---

    /**
     * 通过 IPC 按启动参数删除 SCE/DradaBex 游戏缓存，最多等待 70 秒回调。
     *
     * @return 回调结果；调用失败或超时返回 false
     */
    suspend fun deleteGameToolCache(launchParams: String): Boolean {
        val logger = ContainerLog.logger
        // This deferred turns the IPC callback into a suspendable result, and because complete
        // only takes effect once, any later callback invocation is ignored.
        val result = CompletableDeferred<Boolean>()
        try {
            SCEGameControllerProxy.INSTANCE.deleteSCEOrDradaBexAppCacheByLaunchParams(
                AppContextHolder.appContext,
                launchParams,
            ) { success, _ -> result.complete(success) }
        } catch (t: Throwable) {
            logger.e(TAG, "deleteGameToolCache ipc invoke failed: ${t.message}")
            return false
        }
        // A null here means the 70000 ms timeout elapsed, which is kept apart from the callback
        // reporting false.
        val deleted = withTimeoutOrNull(70000L) { result.await() }
        if (deleted == null) {
            logger.w(TAG, "deleteGameToolCache ipc timeout after 70000ms")
            return false
        }
        return deleted
    }

    // --- 启动游戏任务启动 ---

    /**
     * 在后台协程中启动游戏任务。
     */
    fun startLaunchTask(
        launchTask: LaunchArgs,
        miniAppInfo: TapMiniAppInfo,
        localDbInfo: TapMiniAppDbInfo?,
        dir: String?,
        versionId: Int?,
        packageId: Int?,
        iRunningVersionId: Int = -1,
        iRunningPackageId: Int = -1,
    ) {
        // The method returns at once without waiting, and the launched task passes null as the
        // first argument and an empty string when dir is null.
        scope.launch {
            startAfterGameLaunched(null, miniAppInfo, launchTask, versionId, packageId, localDbInfo, dir.orEmpty(), iRunningVersionId, iRunningPackageId)
        }
    }

    // --- 数据库操作：saveServerVersion ---

    /**
     * 保存服务端版本信息到本地 DB。
     */
    suspend fun saveServerVersion(miniAppId: String, versionBean: MiniAppVersionBean?) {
        // A null versionBean leaves the DB untouched.
        if (null != versionBean) {
            val dbInfo = ServerVersionDBInfo(miniAppId, versionBean.versionId, versionBean.packageId)
            // miniAppId 为主键，空串会产生主键为 '' 的幽灵行
            if (dbInfo.miniAppId.isEmpty()) {
                ContainerLog.logger.w("GameLauncherDB", "saveServerVersion: miniAppId is empty, skip to avoid PRIMARY KEY '' phantom row")
            } else {
                MiniAppRepository.saveServerVersion(dbInfo)
            }
        }
    }

    // --- 同步小程序权限 ---

    /**
     * 初始化权限管理器并从远端同步小程序权限数据。
     */
    suspend fun syncMiniAppPermissions(activity: Activity, miniAppId: String) {
        val log = ContainerLog.logger
        try {
            val permManager = GameEngineLauncherSDK.getIMiniAppPermissionManager()
            val rootDir = DownloaderUtils.INSTANCE.getReleaseAppRootDir(activity, miniAppId)
            // The manager must be initialised before syncing, and a missing root directory is
            // passed on as a null path.
            permManager.init(activity, rootDir?.absolutePath)
            permManager.syncFromRemote(miniAppId)
        } catch (t: Throwable) {
            log.e(TAG, "onRemoteMiniApp: MiniAppPermissionManager syncFromRemote failed")
        }
    }

}
