/*
 * Decides what follows a mini app's launch, using a runtime start response that is either passed
 * in or fetched here with the requested version and package ids. It resolves the mini app id and
 * caches filing info for a fetched response. A game tool type change can end the work early;
 * otherwise it saves the server version. It then takes one of three paths: a forced-upgrade prompt
 * through the task's delegate, a background download of a newer instant-game version with an
 * update notice once it installs, or a network load result followed by background removal of older
 * caches. Several branches cast task to LaunchTaskBinder, so callers must pass that type.
 */
package unnamed

import android.content.Context
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.lite.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

suspend fun startAfterGameLaunched(
    requestedResponse: RuntimeStartV2Response?,
    miniAppInfo: TapMiniAppInfo,
    task: LaunchArgs,
    requestedVersionId: Int?,
    requestedPackageId: Int?,
    dbInfo: TapMiniAppDbInfo?,
    token: String,
    versionId: Int,
    packageId: Int,
) {
    val logger = ContainerLog.instance

    // A supplied response is used as is; otherwise a failed fetch is reported on the task and the
    // function returns without doing anything else.
    val starter = if (requestedResponse != null) {
        logger.d(
            "AfterGameLaunchedUtil",
            "requestStartAfterGameStarted requestedResponse: $requestedResponse"
        )
        requestedResponse
    } else {
        val result = MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(miniAppInfo, task, null, requestedVersionId, requestedPackageId)
        result.data ?: run {
            logger.e("AfterGameLaunchedUtil", "onRemoteMiniApp: starter is null")
            // ErrorFailure reports its HTTP code, or -1 when that is null; any other failure
            // reports -1 with "unknown".
            if (result is ErrorFailure) {
                (task as LaunchTaskBinder).reportError(result.httpCode ?: -1, result.message)
            } else {
                (task as LaunchTaskBinder).reportError(-1, "unknown")
            }
            return
        }
    }

    logger.d("AfterGameLaunchedUtil", "onRemoteMiniApp: start with starter -> $starter")

    // Prefer the launch-side id; fall back to the DB row's miniAppId.
    val miniAppId = miniAppInfo.id?.takeIf { it.isNotEmpty() }
        ?: dbInfo?.miniAppId?.takeIf { it.isNotEmpty() }
    // If both ids are null or empty, the function stops before it caches, saves or loads anything.
    if (miniAppId == null) {
        logger.w(
            "AfterGameLaunchedUtil",
            "requestStartAfterGameStarted: launch-side miniAppId empty " +
                "(miniAppInfo.id + loadedDbInfo?.miniAppId both absent), skip. " +
                "starter=$starter"
        )
        return
    }
    // The server-side id is only checked and logged; every later step keys on the launch-side
    // miniAppId.
    val serverMiniAppId = starter.rawMiniApp?.id
    if (serverMiniAppId.isNullOrEmpty()) {
        logger.w(
            "AfterGameLaunchedUtil",
            "requestStartAfterGameStarted: server response rawMiniApp absent or id empty, " +
                "fallback to launch-side miniAppId=$miniAppId for cleanup/shutdown. starter=$starter"
        )
    }
    val version = starter.rawVersion
    val env = starter.envVersion
    // The filing cache is updated only for a response fetched here, not for one the caller
    // supplied.
    if (requestedResponse == null) {
        RuntimeFilingCache.INSTANCE.update(miniAppId, env, RuntimeFilingInfoKt.getRuntimeFilingInfo(starter))
    }

    logger.i(
        "AfterGameLaunchedUtil",
        "onRemoteMiniApp: start with starter, miniAppId: $miniAppId, versionPresent: ${version != null}, packageId: ${version?.packageId}, versionId: ${version?.versionId}, env: $env"
    )

    // A true result means the tool-type change has taken over the launch, so nothing further runs.
    if (
        AfterGameLaunchedUtil.handleGameToolTypeChange(
            miniAppId = miniAppId,
            localDbInfo = dbInfo,
            config = starter,
            miniAppInfo = task
        )
    ) {
        return
    }

    // Runs before any branch, so the force-upgrade and download paths also record the server
    // version, even a null one.
    AfterGameLaunchedUtil.saveServerVersion(miniAppId, version)

    // Force upgrade applies only to freshly fetched responses: it hands three localized strings
    // and a ForceUpgradeCallback to the delegate, runCatching swallows any exception from that
    // call, and the function returns either way.
    if (requestedResponse == null && starter.forceUpgrade) {
        logger.i("forceUpgradeMiniGame")
        val context: Context = AppContextHolder.appContext
        val onMiniAppLoad =
            context.getString(R.string.minisdk_update_tips)
        val gameUpdate =
            context.getString(R.string.minisdk_game_is_updated)
        val continueText =
            context.getString(R.string.minisdk_game_restart)
        val callback = ForceUpgradeCallback(miniAppId, starter, task)
        val bridge = task as LaunchTaskBinder
        runCatching {
            bridge.delegate?.requestMiniAppPackage(onMiniAppLoad, gameUpdate, continueText, false, callback)
        }
        return
    }

    // Check if there's a new version available
    var needDownloadNewVersion = false

    var newVersionDbInfo: TapMiniAppDbInfo? = null
    if (starter.isInstantGame) {
        val reqVer = requestedVersionId
        val reqPkg = requestedPackageId
        // A download is needed when any requested id is missing or differs from the server's; for
        // example, requested 5/2 against server 5/3 triggers it, while both requested ids being
        // null never does.
        if (version != null && (reqVer != null || reqPkg != null)) {
            val serverVer = version.versionId
            val serverPkg = version.packageId
            if (reqVer == null || serverVer != reqVer || reqPkg == null || serverPkg != reqPkg) {
                newVersionDbInfo = if (miniAppId.isNotEmpty()) {
                    MiniAppRepository.runOnDatabase {
                        it.findByEnvAndVersion(version.versionId, version.packageId, miniAppId, env)?.tapMiniApp
                    }
                } else {
                    null
                }
                needDownloadNewVersion = true
            }
        }
    }

    if (needDownloadNewVersion) {
        // An existing, already unpacked copy of the new version stops the function here, with no
        // download and no load result.
        if (newVersionDbInfo != null &&
            isMiniGameDirExist("instant", newVersionDbInfo.dir)
        ) {
            return
        }

        MiniAppDownloadManager.submitDownloadTaskNow(
            miniApp = starter.miniApp,
            entryPackage = starter.tapLaunchData?.safeEntryPackage ?: MiniAppEntryPackageBean(),
            version = starter.version,
            domains = starter.tapLaunchData?.domains,
            launchPath = starter.miniApp.appId ?: starter.miniApp.appId ?: "",
            envVersion = starter.envVersion,
            forceDownload = false,
            downloadState = task
        )
        val rawVersion = starter.rawVersion
        // Without rawVersion the download still runs, but no update flag is set and no notice
        // follows.
        if (rawVersion != null) {
            val dVerId = VersionIdentifier(starter.miniApp.id, rawVersion.versionId, starter.envVersion, rawVersion.packageId)
            val bridge = task as LaunchTaskBinder
            bridge.hasUpdateFlag = true
            // The coroutine waits on the download state flow for the first InstallSuccess and may
            // never resume if the install never succeeds.
            bridge.scope.launch {
                // The game hears of the new version once it is installed
                MiniAppDownloadManager.getDownloadState(dVerId).first { it is InstallSuccess }
                LaunchTaskBinder.notifyUpdateState(bridge, true)
            }
        }
    } else {
        // Reached when the versions match, the game is not instant, or no ids were requested, so
        // the fetched or supplied response is delivered as a network load.
        val result: LoadResult = MiniAppLaunchHelper.createLoadResult(miniAppInfo, token, starter)
        (task as LaunchTaskBinder).onLoadResult("NETWORK", result)
        if (version != null) {
            AfterGameLaunchedUtil.saveMiniAppInfoIfChanged(dbInfo, token, starter)
            // Old-cache deletion compares the server version with the caller's versionId and
            // packageId and runs without being awaited.
            AfterGameLaunchedUtil.scope.launch {
                deleteOlderVersionCache(version, miniAppId, versionId, packageId)
            }
        } else {
            CommonUtils.logWarn(
                "onRemoteMiniApp: rawVersion absent, skip saveMiniAppInfo + deleteOlderVersionCache. miniAppId=",
                miniAppId,
                logger,
                "AfterGameLaunchedUtil"
            )
        }
        // The instant game's start notice (HostBridge.onInstantGameStarted) is in no file of this
        // build: nothing is told here.
        if (dbInfo?.gameType == "instant") {
            // HostBridge.instance.onInstantGameStarted(dbInfo, starter)
        }
    }
}
