/*
 * Starts a mini app in developer mode by fetching runtime start info, choosing launch parameters
 * by game type and passing them to RemoteGameLauncher. handleLaunchGame is the entry point; it
 * calls tryLaunchGame, which calls fetchLauncherInfo, and prepareGame runs only when launching
 * succeeds. Instant games first download their package through downloadApp on the IO dispatcher.
 * When the intent marks an offline test, they also preload all offline resources, and the
 * callback-based preload is turned into a suspending result. installApp unzips a package into a
 * sibling "game" directory, and getParamBundle builds the bundle sent with download warnings from
 * miniAppInfo, miniAppCache and the intent.
 */
package com.taptap.game.launcher.mode

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.game.launcher.bean.FullPackagePreloadInfo
import com.taptap.game.launcher.bean.MiniAppPackageInfo
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.game.launcher.engine.instant.offline.OfflineTrackOptions
import com.taptap.instantgame.capability.dependency.bean.CollectUploadParam
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppDomainsBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import java.io.File
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiMarker
import unnamed.AppDownloadCallback
import unnamed.AppLog
import unnamed.BusinessTrackHelper
import kotlinx.coroutines.CoroutineScope
import unnamed.ErrorFailure
import unnamed.RemoteGameLauncher
import unnamed.HostBridge
import unnamed.InstantOfflineManager
import unnamed.LaunchArgs
import unnamed.LaunchGameHandler
import unnamed.LaunchTaskBinder
import unnamed.MiniAppLaunchHelper
import unnamed.MiniAppOfflineState
import unnamed.MiniAppRuntimeHelper
import unnamed.ProgressCallback
import unnamed.ThemisSdkUtils
import unnamed.downloadMiniApp
import com.taptap.instantgame.capability.dependency.utils.ZipUtils

/**
 * 开发者模式下的启动
 */
@ApiMarker
class DevelopLaunchMode(private val miniAppInfo: TapMiniAppInfo, private val scope: CoroutineScope = ThemisSdkUtils.createMainScope()) :
    LaunchMode(), LaunchGameHandler {
    /**
     * Stays null until setMiniAppCache is called, the only place it is assigned; until then
     * getParamBundle writes a version of 0 and null session, scene, env, track, logCtx and
     * gameType values.
     */
    private var miniAppCache: TapMiniAppInfo? = null

    companion object {
        private const val TAG = "DevelopLaunchMode"
    }

    override suspend fun handleLaunchGame(intent: Intent, args: LaunchArgs) {
        AppLog.logger.d(
            TAG,
            "onRemoteMiniApp: start with miniApp -> $miniAppInfo"
        )
        // A null id is reported as an empty string and a null gameType as "unknown", so the start
        // event is always sent.
        BusinessTrackHelper.reportLaunchStart(
            miniAppInfo.id ?: "",
            miniAppInfo.gameType ?: "unknown"
        )
        // The cast lets forwardCallback and prepareGame be called on args without further casts;
        // the other methods here cast args to LaunchTaskBinder the same way.
        args as LaunchTaskBinder
        args.forwardCallback()
        // The game is prepared only when tryLaunchGame returns true; on false, any error has
        // already been reported and tracked further down.
        if (tryLaunchGame(args, intent)) {
            args.prepareGame(miniAppInfo.id ?: "")
        }
    }

    /**
     * Returns false early when fetchLauncherInfo gives null or when the offline resource download
     * fails; otherwise it returns whatever RemoteGameLauncher.handleRemoteMiniApp returns. A game
     * type not listed below leaves launchParams null but still reaches the launcher.
     */
    suspend fun tryLaunchGame(args: LaunchArgs, intent: Intent): Boolean {
        // ========== 步骤1: 获取启动信息 ==========
        val startV2Response = fetchLauncherInfo(miniAppInfo, args) ?: return false

        val id = startV2Response.miniApp.id
        var launchParams: String? = null
        // ========== 步骤2: 根据游戏类型分发处理 ==========
        when (startV2Response.gameType) {
            "h5" -> {
                // The flag tells whether a launch URL exists, so a null h5LaunchData or an empty
                // URL reports false.
                BusinessTrackHelper.reportLaunchData(
                    id,
                    "h5",
                    !startV2Response.h5LaunchData?.launchUrl.isNullOrEmpty()
                )
                launchParams = startV2Response.h5LaunchData?.launchUrl
            }

            "sce" -> {
                BusinessTrackHelper.reportLaunchData(
                    id,
                    "sce",
                    !startV2Response.sparkLaunchData?.launchParams.isNullOrEmpty()
                )
                launchParams = startV2Response.sparkLaunchData?.launchParams
            }

            "game_tool" -> {
                BusinessTrackHelper.reportLaunchData(
                    id,
                    "game_tool",
                    !startV2Response.gameToolLaunchData?.launchParams.isNullOrEmpty()
                )
                launchParams = startV2Response.gameToolLaunchData?.launchParams
            }

            "instant" -> {
                // For instant games, launchParams is the local path of the downloaded package, or
                // null if the download returned nothing.
                launchParams = getInstantGamePathOnForceDownload(args, startV2Response, intent)
                // 仅离线测试时才需要下载全部离线资源
                val isOfflineTest = intent.getStringExtra("test_type") == "offline"
                // The full offline download runs only when a path exists and test_type is
                // "offline". For example, a null path in an offline test logs and launches with
                // null params, with no offline download.
                if (launchParams.isNullOrEmpty() || !isOfflineTest) {
                    AppLog.logger.d(TAG, "needAllRes = false")
                } else if (getInstantGameOfflineRes(intent, startV2Response, args)) {
                    // A true result means the failure has already been tracked as a load result,
                    // so launching stops here.
                    return false
                }
            }
        }
        return RemoteGameLauncher.handleRemoteMiniApp(miniAppInfo, launchParams, startV2Response, args)
    }

    /**
     * 获取即时游戏的全部离线资源，失败时下发 LoadData 信息。
     * [返回值] true 表示下载失败，需要中断启动
     * */
    suspend fun getInstantGameOfflineRes(
        intent: Intent,
        startV2Response: RuntimeStartV2Response,
        args: LaunchArgs
    ): Boolean {
        // Falls back to 0 when the intent carries no artifact_id.
        val artifactId = intent.getIntExtra("artifact_id", 0)
        AppLog.logger.d(TAG, "needAllRes = true")
        val isSuccess = downloadAllInstantGameRes(
            startV2Response,
            artifactId,
            intent.getStringExtra("session_id")
        )
        if (!isSuccess) {
            AppLog.logger.d(TAG, "downloadAllInstantGameRes failed")
            // Builds a failed load result with error code -6 and the domains and upload params
            // from tapLaunchData, so the tracked failure carries the same context as a normal
            // load.
            val result = MiniAppLaunchHelper.buildLoadResult(
                startV2Response.gameType,
                miniAppInfo,
                startV2Response.miniApp,
                startV2Response.version,
                null,
                true,
                startV2Response.tapLaunchData?.domains,
                startV2Response.tapLaunchData?.collectUploadParam,
                -6,
                "download Offline Resource failed",
                deviceOrientation = startV2Response.deviceOrientation
            )

            MiniAppLaunchHelper.trackLoad(
                args,
                LoadedDataSource.NETWORK,
                result,
                startV2Response.miniApp.id
            )
            // true signals the caller to abort the launch.
            return true
        }
        AppLog.logger.d(TAG, "downloadAllInstantGameRes success")
        return false
    }

    /**
     * Suspends until the preload reports success, error or cancel. Only the first complete() on
     * the deferred counts, so a later callback cannot change the result; error and cancel both
     * yield false.
     */
    private suspend fun downloadAllInstantGameRes(
        startV2Response: RuntimeStartV2Response,
        artifactId: Int,
        sessionId: String?
    ): Boolean {
        AppLog.logger.d(TAG, "downloadAllInstantGameRes")
        val deferred = CompletableDeferred<Boolean>()
        // The confirmation lambda answers every full-package prompt with true, so the preload
        // never waits for user input in this mode.
        InstantOfflineManager.startPreload(
            FullPackagePreloadInfo(
                startV2Response.miniApp.id,
                startV2Response.miniApp.appId,
                "develop",
                startV2Response.version.versionId,
                artifactId
            ),
            // 开发者模式下直接确认全量下载
            { _: FullPackResponse, onConfirm: (Boolean) -> Unit ->
                onConfirm(true)
            } as Function2<Any?, Any?, Any?>,
            object : ProgressCallback {
                override fun onSuccess() { deferred.complete(true) }
                override fun onError(code: Int, message: String?) { deferred.complete(false) }
                override fun onCancel() { deferred.complete(false) }
                // Progress updates are ignored because nothing here shows preload progress.
                override fun setProgress(progress: Float) {}
            },
            OfflineTrackOptions(
                "tap_mini_app",
                "other",
                startV2Response.miniApp.appId ?: "",
                startV2Response.miniApp.id ?: "",
                startV2Response.envVersion,
                "QRcode",
                sessionId
            )
        )
        return deferred.await()
    }

    /**
     * 强制下载即时游戏包，返回本地游戏包路径
     * */
    suspend fun getInstantGamePathOnForceDownload(
        args: LaunchArgs,
        startV2Response: RuntimeStartV2Response,
        intent: Intent
    ): String? {
        // Logs without TAG, unlike most calls in this class.
        AppLog.logger.d("getInstantGamePathOnForceDownload")
        // Loading states from the download are forwarded to the binder through hostAction;
        // isFromInstall is false for this path.
        val packageInfo = downloadApp(
            startV2Response.miniApp,
            startV2Response.version,
            startV2Response.tapLaunchData?.safeEntryPackage,
            startV2Response.envVersion,
            startV2Response.tapLaunchData?.collectUploadParam,
            startV2Response.tapLaunchData?.domains,
            { (args as LaunchTaskBinder).setLoadingState(it) },
            false,
            args,
            intent
        )
        return packageInfo?.filePath
    }

    /**
     * appId comes from the passed bean and miniAppId from miniAppInfo; every other field comes
     * from miniAppCache, the offline maps or the intent, so a null bean only leaves appId null.
     */
    fun getParamBundle(bean: MiniAppBean?, intent: Intent): Bundle {
        val bundle = Bundle()
        val id = miniAppInfo.id
        bundle.putString("appId", bean?.appId)
        bundle.putString("miniAppId", id)
        bundle.putInt("miniAppVersion", miniAppCache?.versionId ?: 0)
        bundle.putString("sessionId", miniAppCache?.ext?.sessionId)
        bundle.putString("startScene", miniAppCache?.ext?.startScene)
        bundle.putString("envType", miniAppCache?.env)
        // Both maps are keyed by miniAppInfo.id, and an id with no entry is written as false.
        bundle.putBoolean("offlineSupported", MiniAppOfflineState.supportOfflineMap[id] ?: false)
        bundle.putBoolean("isFullPackage", MiniAppOfflineState.fullPackageMap[id] ?: false)
        bundle.putString("referTrackInfo", miniAppCache?.ext?.referTrackInfo)
        // A logCtx extra on the intent takes precedence over the cached one.
        bundle.putString("logCtx", intent.getStringExtra("logCtx") ?: miniAppCache?.ext?.logCtx)
        bundle.putString("gameType", miniAppCache?.gameType)
        bundle.putString("game_nav_data", intent.getStringExtra("game_nav_data"))
        return bundle
    }

    fun getMiniAppCache(): TapMiniAppInfo? = miniAppCache
    fun setMiniAppCache(miniAppCache: TapMiniAppInfo?) {
        this.miniAppCache = miniAppCache
    }
    fun getMiniAppInfo(): TapMiniAppInfo = miniAppInfo
    fun getScope(): CoroutineScope = scope

    /**
     * Passes this mode instance to downloadMiniApp along with the request and intent.
     */
    suspend fun downloadApp(
        miniApp: MiniAppBean,
        version: MiniAppVersionBean,
        safeEntryPackage: MiniAppEntryPackageBean?,
        envVersion: String?,
        collectUploadParam: CollectUploadParam?,
        domain: MiniAppDomainsBean?,
        hostAction: ((LoadingUIBean) -> Unit)?,
        isFromInstall: Boolean,
        miniAppRequest: LaunchArgs,
        intent: Intent
    ): MiniAppPackageInfo? {
        // Runs on the IO dispatcher, and a null envVersion is passed as an empty string.
        return withContext(Dispatchers.IO) {
            downloadMiniApp(miniApp, version, safeEntryPackage, envVersion.orEmpty(), isFromInstall, miniAppRequest, this@DevelopLaunchMode, hostAction, intent, domain)
        }
    }

    /**
     * 安装应用/初始化游戏
     * @param filePath  安装包/游戏包的本地缓存文件路径
     * @param bean      mini app的静态信息
     * @param version   mini app 的版本信息
     * @param hash      mini app 的安装包hash值
     * @param domains   mini app 业务接口域名
     * @param miniAppRequest 启动参数
     * @param intent    启动 intent
     */
    suspend fun installApp(
        filePath: File?,
        bean: MiniAppBean,
        version: MiniAppVersionBean?,
        hash: String,
        domains: MiniAppDomainsBean?,
        miniAppRequest: LaunchArgs,
        intent: Intent,
    ): Any? {
        return withContext(Dispatchers.IO) {
            // The package unzips into "game" beside it; each failure warns the download listener
            // and gives null
            val warn = { message: String ->
                runCatching { (miniAppRequest as LaunchTaskBinder).getGameInfo()?.onDownloadWarning(getParamBundle(bean, intent), message) }
                null
            }
            AppLog.logger.debug("installApp: packageDir = $filePath")
            // A null filePath, or one with no parent directory, ends the install with a warning
            // and a null result.
            val parentFile = filePath?.parentFile ?: run {
                AppLog.logger.error("installApp failed: packageDir is null")
                return@withContext warn("installApp failed: packageDir is null")
            }
            // The game directory sits beside the package; for example, a package at
            // /cache/x/pkg.zip unzips into /cache/x/game.
            val gameDir = buildAppGameDir(parentFile.absolutePath)
            // Removes any earlier extraction so old files cannot mix with the new package; a
            // failed delete is swallowed and unzipping still goes ahead.
            runCatching { gameDir.takeIf { it.exists() && it.isDirectory }?.deleteRecursively() }
            AppLog.logger.debug("installApp: gameDir = $gameDir")
            // An exception from unzipping is caught and sent, with its stack trace, to the
            // download listener as a warning instead of being thrown.
            val error = runCatching { ZipUtils.unzipFile(filePath, gameDir) }.exceptionOrNull()
            if (error != null) {
                AppLog.logger.error("installApp failed: unzip and save failed")
                return@withContext warn("installApp failed: unzip and save failed" + error.stackTraceToString())
            }
            // On success, returns package info pointing at the extracted directory rather than the
            // archive.
            MiniAppPackageInfo.build(gameDir.absolutePath, bean, version, hash, domains)
        }
    }

    /**
     * Despite the parameter name, callers pass a directory path; for example, "/cache/x" gives
     * "/cache/x/game".
     */
    fun buildAppGameDir(appId: String): File =
        File("$appId/game")

    /**
     * 创建下载任务并挂起，直到下载回调恢复
     */
    suspend fun downloadAppSync(
        url: String,
        path: String,
        miniAppId: String,
        hostAction: ((LoadingUIBean) -> Unit)? = null,
        miniAppRequest: LaunchArgs,
        miniApp: MiniAppBean?,
        intent: Intent
    ): Any? {
        // Suspends until AppDownloadCallback resumes the continuation, so the value returned is
        // whatever that callback resumes with.
        AppLog.logger.d("downloadAppSync start, miniAppId = $miniAppId")
        return suspendCoroutine { continuation ->
            val request = HostBridge.createDownload(12, url, path, null)
            with(request) {
                // isSync and the callback are set before start(), so the callback is in place
                // before the download begins.
                isSync = true
                callback =
                    AppDownloadCallback(miniAppId, continuation, miniAppRequest, this@DevelopLaunchMode, miniApp, intent, hostAction)
                start()
            }
        }
    }

    /**
     * Returns null after reporting and tracking an error when the runtime start call yields no
     * data. Otherwise it pushes a Requested loading state and returns the response.
     */
    suspend fun fetchLauncherInfo(miniAppInfo: TapMiniAppInfo, args: LaunchArgs): RuntimeStartV2Response? {
        AppLog.logger.i(TAG, "fetchLauncherInfo")
        val starter = MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(miniAppInfo, args)
        val startResponse = starter.data

        AppLog.logger.d(
            TAG,
            "onRemoteMiniApp: start with starter -> $startResponse"
        )

        if (startResponse == null) {
            AppLog.logger.e(TAG, "onRemoteMiniApp: starter is null")
            // The failure result uses game type "unknown" and error code -1, because no response
            // exists to supply real values.
            val result = MiniAppLaunchHelper.buildLoadResult(
                "unknown",
                miniAppInfo,
                null,
                null,
                null,
                errorCode = -1,
                errorInfo = "starter is null"
            )
            // An ErrorFailure reports its HTTP code, or -1 when absent, along with its message;
            // any other empty result reports -1 and "unknown".
            if (starter is ErrorFailure) {
                (args as LaunchTaskBinder).reportError(
                    starter.httpCode ?: -1,
                    starter.message
                )
            } else {
                (args as LaunchTaskBinder).reportError(-1, "unknown")
            }
            MiniAppLaunchHelper.trackLoad(
                args,
                LoadedDataSource.NETWORK,
                result,
                miniAppInfo.id ?: ""
            )
            return null
        } else {
            // The filing info supplies the ICP number and entity name shown alongside the game
            // name, icon and type in the loading UI.
            val filingInfo = RuntimeFilingInfoKt.getRuntimeFilingInfo(startResponse)
            (args as LaunchTaskBinder).setLoadingState(
                LoadingUIBean.Requested(bundleOf(
                    "game_name" to startResponse.displayName,
                    "icon_url" to startResponse.displayIconUrl,
                    "game_type" to startResponse.gameType,
                    "icp_number" to filingInfo.icpNumber,
                    "icp_entity_name" to filingInfo.icpEntityName,
                ))
            )
            return startResponse
        }
    }
}
