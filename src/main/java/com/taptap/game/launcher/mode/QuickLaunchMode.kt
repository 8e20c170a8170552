/*
 * Starts a mini game from a runtime-start response and then records the launch. handleLaunchGame
 * works out the filing info, publishes a loading state and looks up a local package.
 * tryToLaunchGame then picks a path from the response's type flags: cached instant game,
 * downloaded instant game, remote launch for SCE/H5/tool games, or a tracked failure. After the
 * launch, miniAppInfo.ext.runtimeStartLoaded decides the bookkeeping: either repository and
 * version records are written, or a launch task is started. A true result makes handleLaunchGame
 * call prepareGame.
 */
package com.taptap.game.launcher.mode

import android.content.Intent
import androidx.core.os.bundleOf
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.bean.RuntimeFilingInfo
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AfterGameLaunchedUtil
import unnamed.ApiMarker
import unnamed.AppContextHolder
import unnamed.LaunchTaskBinder
import unnamed.TapMiniAppWithFullPackage
import unnamed.LaunchArgs
import unnamed.LaunchGameHandler
import unnamed.CacheGameLauncher
import unnamed.AppLog as Logger2
import unnamed.MainProcessHolder
import unnamed.MiniAppDownloadManager
import unnamed.MiniAppLaunchHelper
import unnamed.MiniAppRepository
import unnamed.NetworkMonitor
import unnamed.startAfterGameLaunched
import unnamed.RemoteGameLauncher
import unnamed.ThemisSdkUtils

@ApiMarker
class QuickLaunchMode(
    val miniAppInfo: TapMiniAppInfo,
    val runtimeStartInfo: RuntimeStartV2Response,
    val scope: CoroutineScope = ThemisSdkUtils.createMainScope()
) : LaunchMode(), LaunchGameHandler {

    /**
     * Never null: a missing id becomes an empty string, and this value keys the repository
     * lookups, the download report and the process notifications.
     */
    val miniAppId: String = miniAppInfo.id.orEmpty()

    private suspend fun tryToLaunchGame(
        qu: TapMiniAppWithFullPackage?,
        zf: LaunchArgs,
        intent: Intent,
        runtimeFilingInfo: RuntimeFilingInfo
    ): Boolean {
        // Branch order matters. An instant game with a local package always uses the cache, even
        // if a download would work. An instant game with qu == null falls through to the download
        // path. For SCE/H5/tool games, qu is ignored.
        return if (runtimeStartInfo.isInstantGame && qu != null) {
            launchInstantGameWithLatestCache(qu, runtimeStartInfo, zf, intent, runtimeFilingInfo)
        } else if (runtimeStartInfo.isInstantGame) {
            launchInstantGameWithDownload(runtimeStartInfo, zf, intent)
        } else if (runtimeStartInfo.isSCEGame || runtimeStartInfo.isH5Game || runtimeStartInfo.isGameTool) {
            launchGameWithOutDownload(runtimeStartInfo, zf)
        } else {
            launchFailedByErrorData(zf)
        }
    }

    /**
     * Returns false so handleLaunchGame skips prepareGame. The failure is tracked as a NETWORK
     * load with error code -5 and game type "unknown".
     */
    private fun launchFailedByErrorData(zf: LaunchArgs): Boolean {
        Logger2.e(TAG, "tryToLaunchGame fail ,because unknown game type")
        val loadResult = MiniAppLaunchHelper.buildLoadResult(
            "unknown", miniAppInfo, null, null, null, errorCode = -5, errorInfo = "error runtime start response"
        )
        MiniAppLaunchHelper.trackLoad(zf, LoadedDataSource.NETWORK, loadResult, miniAppInfo.id ?: "")
        return false
    }

    suspend fun launchGameWithOutDownload(runtimeStartInfo: RuntimeStartV2Response, zf: LaunchArgs): Boolean {
        // For H5 games this is a URL, not an app id. The same value is also the launch target, the
        // dir of the launch task and the first argument of TapMiniAppDbInfo.create.
        val gameAppId = if (runtimeStartInfo.isGameTool) {
            runtimeStartInfo.gameToolLaunchData?.launchParams
        } else if (runtimeStartInfo.isSCEGame) {
            runtimeStartInfo.sparkLaunchData?.launchParams
        } else if (runtimeStartInfo.isH5Game) {
            runtimeStartInfo.h5LaunchData?.launchUrl
        } else {
            null
        }
        // Game tools always report "dradabex". Other types take the SCE engine type, which is null
        // when sparkLaunchData is absent.
        val engineType = if (runtimeStartInfo.isGameTool) "dradabex" else runtimeStartInfo.sparkLaunchData?.sceEngineType
        val launchResult = RemoteGameLauncher.handleRemoteMiniApp(miniAppInfo, gameAppId, runtimeStartInfo, zf)
        // Bookkeeping runs only when the remote launch succeeded; a failed launch returns false
        // with no records written.
        if (launchResult) {
            // Before the runtime start is loaded, a launch task is started with no cached app
            // info. After it, the database record is saved (skipped when create returns null)
            // together with the server version.
            if (!miniAppInfo.ext.runtimeStartLoaded) {
                AfterGameLaunchedUtil.startLaunchTask(
                    zf,
                    miniAppInfo,
                    null,
                    packageId = runtimeStartInfo.rawVersion?.packageId,
                    versionId = runtimeStartInfo.rawVersion?.versionId,
                    dir = gameAppId
                )
            } else {
                TapMiniAppDbInfo.create(
                    gameAppId, runtimeStartInfo.miniApp.appId, runtimeStartInfo.miniApp, runtimeStartInfo.version,
                    runtimeStartInfo.envVersion, runtimeStartInfo.gameType, null,
                    runtimeStartInfo.deviceOrientation, engineType
                )?.apply {
                    MiniAppRepository.saveMiniAppInfo(this)
                }
                AfterGameLaunchedUtil.saveServerVersion(miniAppId, runtimeStartInfo.rawVersion)
            }
            // Reached after either branch, so every successful launch reports the app as
            // installed.
            MainProcessHolder.onAppInstalled(miniAppId, runtimeStartInfo.gameType, true)
        }
        return launchResult
    }

    suspend fun launchInstantGameWithDownload(info: RuntimeStartV2Response, zf: LaunchArgs, intent: Intent): Boolean {
        Logger2.i(TAG, "launchInstantGameWithDownload")
        // The download is submitted before launchRemoteGame is called. The entry package falls
        // back to an empty MiniAppEntryPackageBean, and launchPath prefers tapAppId over the mini
        // app's appId.
        MiniAppDownloadManager.submitDownloadTaskNow(
            miniApp = info.miniApp,
            entryPackage = info.tapLaunchData?.safeEntryPackage ?: MiniAppEntryPackageBean(),
            version = info.version,
            domains = info.tapLaunchData?.domains,
            launchPath = miniAppInfo.ext.tapAppId ?: info.miniApp.appId.orEmpty(),
            envVersion = info.envVersion,
            0,
            downloadState = zf
        )
        val downloadResult = RemoteGameLauncher.launchRemoteGame(zf, miniAppInfo, info, intent)
        // The return value follows the download result and, on success, the outcome of
        // handleRemoteMiniApp.
        var isSuccess = downloadResult.isSuccess
        downloadResult.onSuccess { downloadPath ->
            isSuccess = RemoteGameLauncher.handleRemoteMiniApp(miniAppInfo, downloadPath, info, zf)
        }
        // The failure is reported through the binder as a NETWORK load result with code -2.
        downloadResult.onFailure {
            (zf as LaunchTaskBinder).onLoadResult(
                "NETWORK",
                LoadResult(false, -2)
            )
        }
        // The report waits until the device is online. It needs the download path, which
        // reportDownloadedLaunch reads from downloadResult.
        if (isSuccess && !miniAppInfo.ext.runtimeStartLoaded) {
            NetworkMonitor.runWhenOnline(AppContextHolder.appContext) {
                reportDownloadedLaunch(zf, this@QuickLaunchMode, downloadResult, info)
            }
        }
        return isSuccess
    }

    private fun launchInstantGameWithLatestCache(
        qu: TapMiniAppWithFullPackage,
        runtimeStartV2Response: RuntimeStartV2Response,
        zf: LaunchArgs,
        intent: Intent,
        info: RuntimeFilingInfo
    ): Boolean {
        Logger2.i(TAG, "launchInstantGameWithLatestCache")
        // Once the runtime start is loaded, the cached gameInfo gets its domains replaced by those
        // in the response. A null gameInfo stays null. The copy leaves qu itself unchanged, and
        // the code below still reads qu.
        val resultQU = if (miniAppInfo.ext.runtimeStartLoaded) {
            TapMiniAppWithFullPackage(
                qu.tapMiniApp.copy(
                    gameInfo = qu.tapMiniApp.gameInfo?.copy(
                        domains = runtimeStartV2Response.tapLaunchData?.domains
                    )
                ),
                qu.fullPackages
            )
        } else {
            qu
        }

        // The return value is this launcher's result. The bookkeeping below runs even when can is
        // false.
        val can = CacheGameLauncher.launch(zf, miniAppInfo, resultQU, info)
        val appInfoForCache = qu.tapMiniApp
        // Both ids are -1 when the intent lacks the extras.
        val runningVersionId = intent.getIntExtra("running_version_id", -1)
        val runningPackageId = intent.getIntExtra("running_package_id", -1)
        // When loaded, startAfterGameLaunched runs in AfterGameLaunchedUtil.scope, so this method
        // does not wait for it. Otherwise startLaunchTask waits until the device is online.
        if (miniAppInfo.ext.runtimeStartLoaded) {
            val tm = qu.tapMiniApp
            val dir = tm.dir
            val version = appInfoForCache.versionId
            val packageId = appInfoForCache.packageId
            AfterGameLaunchedUtil.scope.launch {
                startAfterGameLaunched(
                    runtimeStartV2Response, miniAppInfo, zf, version, packageId,
                    appInfoForCache, dir, runningVersionId, runningPackageId
                )
            }
        } else {
            NetworkMonitor.runWhenOnline(AppContextHolder.appContext) {
                AfterGameLaunchedUtil.startLaunchTask(
                    zf,
                    miniAppInfo,
                    appInfoForCache,
                    dir = qu.tapMiniApp.dir,
                    versionId = appInfoForCache.versionId,
                    packageId = appInfoForCache.packageId,
                    iRunningVersionId = runningVersionId,
                    iRunningPackageId = runningPackageId
                )
            }
        }
        return can
    }

    override suspend fun handleLaunchGame(intent: Intent, launchTask: LaunchArgs) {
        Logger2.d(LAUNCH_TAG, "NormalLaunchMode.handleLaunchGame: Start: ${this.miniAppId} $miniAppInfo")
        val gameId = miniAppInfo.id ?: ""
        MainProcessHolder.onAppCreate(gameId, miniAppInfo.gameType ?: "unknown")
        (launchTask as LaunchTaskBinder).forwardCallback()
        // Blank or whitespace-only extras become null after trimming.
        val callerIcpNumber = intent.getStringExtra("icp_number")?.trim()?.takeIf { it.isNotEmpty() }
        val callerIcpEntityName = intent.getStringExtra("icp_entity_name")?.trim()?.takeIf { it.isNotEmpty() }
        val runtimeFilingInfo = RuntimeFilingInfo(callerIcpNumber, callerIcpEntityName)
        val entryFilingInfo = RuntimeFilingInfoKt.getRuntimeFilingInfo(runtimeStartInfo)
        val filingInfo = when {
            // The mere presence of either extra selects the caller's info over the response.
            // Example: an intent whose icp_number is "  " yields RuntimeFilingInfo(null, null),
            // and the response's filing data is not used.
            intent.hasExtra("icp_number") || intent.hasExtra("icp_entity_name") -> runtimeFilingInfo
            else -> entryFilingInfo
        }
        // The cache is keyed by app id and envVersion. It is updated before the loading UI is
        // requested.
        RuntimeFilingCache.INSTANCE.update(miniAppInfo.id, runtimeStartInfo.envVersion, filingInfo)

        // The loading UI shows the same filing info that was just cached.
        launchTask.loadingState = LoadingUIBean.Requested(
            bundleOf(
                "game_name" to runtimeStartInfo.displayName,
                "icon_url" to runtimeStartInfo.displayIconUrl,
                "game_type" to runtimeStartInfo.gameType,
                "icp_number" to filingInfo.icpNumber,
                "icp_entity_name" to filingInfo.icpEntityName,
            )
        )

        // For a loaded instant game, the exact version from rawVersion is activated. A null
        // rawVersion, or a package that is not an installed instant game, leaves qu null, which
        // sends tryToLaunchGame to the download path. Other cases take the release package by
        // miniAppId.
        val qu = if (runtimeStartInfo.isInstantGame && miniAppInfo.ext.runtimeStartLoaded) {
            runtimeStartInfo.rawVersion?.run {
                val runtimeStartPackage = MiniAppRepository.activateVersion(
                    versionId, packageId, miniAppId, runtimeStartInfo.envVersion
                )
                runtimeStartPackage?.takeIf {
                    MiniAppLaunchHelper.isInstalledInstantGame(it.tapMiniApp)
                }
            }
        } else {
           MiniAppRepository.getReleaseMiniApp(miniAppId)
        }
        Logger2.i(LAUNCH_TAG, "NormalLaunchMode.handleLaunchGame: Cache found: $qu")
        val aboutToLaunch = tryToLaunchGame(qu, launchTask, intent, filingInfo)
        // prepareGame is called only after a path reported success.
        if (aboutToLaunch) {
            launchTask.prepareGame(miniAppId)
        }
    }

    companion object {

        private const val LAUNCH_TAG = "InstantGameLaunch"

        private const val TAG = "QuickLaunchMode"

        private fun reportDownloadedLaunch(
            zf: LaunchArgs,
            mode: QuickLaunchMode,
            result: Result<String>,
            info: RuntimeStartV2Response
        ) {
            // getOrNull gives null for a failed result, and startLaunchTask then receives a null
            // dir. The only caller, however, invokes this function after a success.
            val downloadPath = result.getOrNull()
            val versionPackage = info.rawVersion
            AfterGameLaunchedUtil.startLaunchTask(
                zf,
                mode.miniAppInfo,
                null,
                packageId = versionPackage?.packageId,
                dir = downloadPath,
                versionId = versionPackage?.versionId
            )
        }
    }
}
