/*
 * Launches a mini game either from a locally cached release package or from launch info fetched
 * from the server. handleLaunchGame is the entry point: it notifies the main process, decides
 * whether to skip the cache, and loads the cached release. It then hands off to tryToLaunchGame,
 * which takes one of three paths: launch from the cache, launch from the network, or report a
 * no-network failure. On the network path, fetchLauncherInfo refreshes the filing cache and the
 * loading UI before launchWithBasicInfo branches on the server's gameType. The methods share
 * miniAppInfo, whose ext.tapAppId may be filled in here. They also share launchTask, which is cast
 * to LaunchTaskBinder to set the loading state and report results.
 */
package com.taptap.game.launcher.mode

import android.content.Intent
import com.taptap.game.launcher.bean.RuntimeFilingCache
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.game.launcher.database.TapMiniAppDbInfo
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.runtime.MiniAppEntryPackageBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import unnamed.AfterGameLaunchedUtil
import unnamed.ApiMarker
import unnamed.AppContextHolder
import unnamed.CacheGameLauncher
import kotlinx.coroutines.CoroutineScope
import androidx.core.os.bundleOf
import unnamed.ErrorFailure
import unnamed.LaunchArgs
import unnamed.LaunchGameHandler
import unnamed.LaunchTaskBinder
import unnamed.AppLog
import unnamed.MainProcessHolder
import unnamed.MiniAppDownloadManager
import unnamed.MiniAppLaunchHelper
import unnamed.MiniAppRepository
import unnamed.MiniAppRuntimeHelper
import unnamed.NetworkMonitor
import unnamed.RemoteGameLauncher
import unnamed.TapMiniAppWithFullPackage
import unnamed.ThemisSdkUtils
import unnamed.isMakerDradaBex
import unnamed.MiscUtils

/**
 * 正常启动游戏模式
 */
@ApiMarker
internal class NormalLaunchMode(
  val miniAppInfo: TapMiniAppInfo,
  val scope: CoroutineScope = ThemisSdkUtils.createMainScope(),
) : LaunchMode(),
  LaunchGameHandler {

  /**
   * TAG labels general logs and LAUNCH_TAG labels logs along the launch decision path.
   */
  companion object {
    private const val TAG = "NormalLaunchMode"
    private const val LAUNCH_TAG = "InstantGameLaunch"
  }

  /**
   * Falls back to an empty string when id is null. This one value is the key for the repository
   * lookup, saveServerVersion, onAppInstalled and prepareGame.
   */
  val miniAppId = miniAppInfo.id.orEmpty()

  /**
   * 缓存记录的 gameType 与本次是否以 game_tool 方式启动不一致时返回 true，
   * 此时不能使用该缓存
   * */
  private fun isCacheGameTypeMismatch(fullPackage: TapMiniAppWithFullPackage): Boolean {
    // The check is an exclusive-or. A game_tool launch with a cached "instant" type gives true,
    // and a normal launch with a cached "game_tool" gives true. A normal launch with a cached
    // "sce" gives false.
    val isGameToolLaunch = miniAppInfo.ext.isGameToolLaunch
    val cachedGameType = fullPackage.tapMiniApp.gameType
    return (isGameToolLaunch && cachedGameType != "game_tool") ||
      (!isGameToolLaunch && cachedGameType == "game_tool")
  }

  /**
   * 判断缓存是否为 maker dradabex 构建，是则需要丢弃本地缓存
   * */
  private fun isMakerDradaBexCache(fullPackage: TapMiniAppWithFullPackage): Boolean {
    val isGameToolLaunch = miniAppInfo.ext.isGameToolLaunch
    val cachedGameType = fullPackage.tapMiniApp.gameType
    val cachedSceEngineType = fullPackage.tapMiniApp.sceEngineType
    // The cached gameType, the cached sceEngineType, the cached SCE launch params and the current
    // launch flag are all passed to isMakerDradaBex, which makes the decision.
    return isMakerDradaBex(cachedGameType, cachedSceEngineType, MiscUtils.getSceLaunchParams(fullPackage.tapMiniApp), isGameToolLaunch)
  }

  /**
   * 使用本地缓存启动游戏
   *
   * @return 是否成功启动游戏
   * */
  private suspend fun tryToLaunchGame(
    cachedPackage: TapMiniAppWithFullPackage?,
    launchTask: LaunchArgs,
    launchIntent: Intent,
  ): Boolean {
    // 缓存类型不匹配或为 maker dradabex 缓存时，视为无效缓存，改走网络
    val validCachedPackage = cachedPackage?.takeIf {
      // takeIf yields null when either check fails, so a rejected cache is handled exactly like
      // having no cache.
      !isCacheGameTypeMismatch(it) && !isMakerDradaBexCache(it)
    }
    // Logs only when a cache existed but was rejected. The message calls isMakerDradaBexCache
    // again so it can show which check applied.
    if (cachedPackage != null && validCachedPackage == null) {
      AppLog.w(
        LAUNCH_TAG,
        "tryToLaunchGame: cache gameType=${cachedPackage.tapMiniApp.gameType} mismatch isGameToolLaunch=${miniAppInfo.ext.isGameToolLaunch}, isMakerDradaBex=${isMakerDradaBexCache(cachedPackage)}, drop cache and fallback to network. miniAppId=$miniAppId",
      )
    }
    // A valid cache is always preferred, and the network is not consulted at all on this path.
    if (validCachedPackage != null) {
      val releasePackage = validCachedPackage
      // 使用本地缓存的启动逻辑
      return launchWithLatestCache(releasePackage, launchTask, launchIntent)
    }

    // 判断网络状态
    if (NetworkMonitor.isOnline(AppContextHolder.appContext)) {
      return launchWithBasicInfo(launchTask, launchIntent)
    }
    return launchFailedByNoNet(launchTask)
  }

  /**
   * 网络不可用无法启动游戏
   */
  private fun launchFailedByNoNet(launchTask: LaunchArgs): Boolean {
    AppLog.e(TAG, "tryToLaunchGame fail ,because no net")
    // The load is tracked with error code -5 and "no net" under the NETWORK source. Returning
    // false keeps handleLaunchGame from calling prepareGame.
    val loadResult =
      MiniAppLaunchHelper.buildLoadResult(
        "unknown",
        miniAppInfo,
        null,
        null,
        null,
        errorCode = -5,
        errorInfo = "no net"
      )
    MiniAppLaunchHelper.trackLoad(launchTask, LoadedDataSource.NETWORK, loadResult, miniAppInfo.id.orEmpty())
    return false
  }

  /**
   * 使用基础信息启动游戏
   *
   * @param launchTask 启动任务参数
   * @param launchIntent 启动 Intent
   * @return 是否成功启动游戏
   * */
  suspend fun launchWithBasicInfo(
    launchTask: LaunchArgs,
    launchIntent: Intent,
  ): Boolean {
    // 1. 请求 Runtime Start，获取启动信息
    val startData = fetchLauncherInfo(
      miniAppInfo,
      launchTask
    )

    // A null result means fetchLauncherInfo has already reported the error and tracked the load,
    // so this only returns false.
    if (startData == null) {
      return false
    }
    // Each known gameType has its own branch; any other value falls through to the final return
    // false.
    when (startData.gameType) {
      "instant" -> {
        // 2. 将小游戏下载任务加入 MiniAppDownloadManager
        MiniAppDownloadManager.submitDownloadTaskNow(
          startData.miniApp,
          startData.tapLaunchData?.safeEntryPackage ?: MiniAppEntryPackageBean(),
          startData.version,
          startData.tapLaunchData?.domains,
          miniAppInfo.ext.tapAppId ?: startData.miniApp.appId.orEmpty(),
          startData.envVersion,
          0,
          downloadState = launchTask,
        )
        // 3. 调用小游戏启动
        val startResult =
          RemoteGameLauncher.launchRemoteGame(
            launchTask,
            miniAppInfo,
            startData,
            launchIntent
          )
        // A failure with a non-null error is reported through onLoadResult with error code -2
        // under "NETWORK". Either way, the method returns false.
        if (startResult.isFailure) {
          // 启动失败
          val error = startResult.exceptionOrNull()
          if (error != null) {
            val loadResult = LoadResult(success = false, errorCode = -2)
            (launchTask as LaunchTaskBinder).onLoadResult("NETWORK", loadResult)
            return false
          }
          return false
        } else {
          // 启动成功
          val result = startResult.getOrThrow()
          // The successful launch result is passed on as the entry, and the Boolean from
          // handleRemoteMiniApp becomes this method's result.
          return RemoteGameLauncher.handleRemoteMiniApp(miniAppInfo, result, startData, launchTask)
        }
      }
      "game_tool" -> {
        // entryUrl may be null when the server sent no gameToolLaunchData.
        val entryUrl = startData.gameToolLaunchData?.launchParams
        val startResult = RemoteGameLauncher.handleRemoteMiniApp(
          miniAppInfo,
          entryUrl,
          startData,
          launchTask
        )

        // Persistence runs only after a successful launch, with sceEngineType fixed to "dradabex".
        // If create returns null, nothing is saved, but the server version is still stored and the
        // main process is still notified.
        if (startResult) {
          TapMiniAppDbInfo.create(
            miniAppKey = entryUrl,
            miniAppId = startData.miniApp.appId,
            returnParams = startData.miniApp,
            version = startData.version,
            envVersion = startData.envVersion,
            gameType = startData.gameType,
            prefetchData = null,
            deviceOrientation = startData.deviceOrientation,
            sceEngineType = "dradabex",
          )?.let {
            // update miniApp dbInfo
            MiniAppRepository.saveMiniAppInfo(it)
          }
          AfterGameLaunchedUtil.saveServerVersion(
            miniAppId,
            startData.rawVersion,
          )
          MainProcessHolder.onAppInstalled(miniAppId, startData.gameType, true)
        }
        return startResult
      }
      "sce",
      "h5",
      -> {
        // 2. 计算参数
        val entryUrl =
          if (startData.isSCEGame) {
            // SCE games take their entry from sparkLaunchData.launchParams and H5 games from
            // h5LaunchData.launchUrl. When neither flag is set, the entry is null.
            startData.sparkLaunchData?.launchParams
          } else if (startData.isH5Game) {
            startData.h5LaunchData?.launchUrl
          } else null
        // 3. 启动小游戏
        val startResult = RemoteGameLauncher.handleRemoteMiniApp(
          miniAppInfo,
          entryUrl,
          startData,
          launchTask
        )
        if (startResult) {
          // Same persistence as the game_tool branch, except that the engine type comes from
          // sparkLaunchData and is null when that data is absent.
          TapMiniAppDbInfo.create(
            miniAppKey = entryUrl,
            miniAppId = startData.miniApp.appId,
            returnParams = startData.miniApp,
            version = startData.version,
            envVersion = startData.envVersion,
            gameType = startData.gameType,
            prefetchData = null,
            deviceOrientation = startData.deviceOrientation,
            sceEngineType = startData.sparkLaunchData?.sceEngineType,
          )?.let {
            // update miniApp dbInfo
            MiniAppRepository.saveMiniAppInfo(it)
          }
          AfterGameLaunchedUtil.saveServerVersion(
            miniAppId,
            startData.rawVersion,
          )
          MainProcessHolder.onAppInstalled(miniAppId, startData.gameType, true)
        }
        return startResult
      }
    }
    return false
  }

  /**
   * 使用缓存启动
   * */
  private fun launchWithLatestCache(
    fullPackage: TapMiniAppWithFullPackage,
    launchTask: LaunchArgs,
    launchIntent: Intent,
  ): Boolean {
    AppLog.i(TAG, "launchWithLatestCache")
    // 1. 从缓存中读取备案信息
    val dbInfo = fullPackage.tapMiniApp
    // The filing info was stored by fetchLauncherInfo on an earlier network launch. It may be
    // null, in which case the ICP fields in the loading bundle are null.
    val cachedRuntimeFilingInfo = RuntimeFilingCache.INSTANCE.load(dbInfo.miniAppId, dbInfo.env)

    // 2. 初始化 loading ui 参数
    val loading = LoadingUIBean.Requested(
      bundleOf(
        Pair("game_name", dbInfo.gameInfo?.miniApp?.name),
        Pair("icon_url", dbInfo.gameInfo?.miniApp?.iconUrl),
        Pair("game_type", dbInfo.gameType),
        Pair("icp_number", cachedRuntimeFilingInfo?.icpNumber),
        Pair("icp_entity_name", cachedRuntimeFilingInfo?.icpEntityName)
      )
    )
    (launchTask as LaunchTaskBinder).loadingState = loading

    // tapAppId 为空时使用缓存数据库中的 tapAppId
    if (miniAppInfo.ext.tapAppId.isNullOrEmpty()) {
      // Fills in tapAppId only when it is missing. This changes the shared miniAppInfo, so the
      // later launch and post-launch tasks see the cached value.
      miniAppInfo.ext.tapAppId = dbInfo.tapAppId
      AppLog.i(TAG, "launchWithLatestCache update tapAppId ${dbInfo.tapAppId}")
    }
    // 3. 调用启动流程
    val loadSuccess = CacheGameLauncher.launch(launchTask, miniAppInfo, fullPackage, cachedRuntimeFilingInfo)

    // 4. 启动之后再执行后续任务
    val runningVersionId = launchIntent.getIntExtra("running_version_id", -1)
    val runningPackageId = launchIntent.getIntExtra("running_package_id", -1)
    // The follow-up task is queued for when the device is online, and it is queued whether or not
    // loadSuccess is true. It receives the cached dir, versionId and packageId together with the
    // running ids.
    NetworkMonitor.runWhenOnline(AppContextHolder.appContext) {
      AfterGameLaunchedUtil.startLaunchTask(
        launchTask,
        miniAppInfo,
        fullPackage.tapMiniApp,
        fullPackage.tapMiniApp.dir,
        fullPackage.tapMiniApp.versionId,
        fullPackage.tapMiniApp.packageId,
        runningVersionId,
        runningPackageId,
      )
    }

    return loadSuccess
  }

  /**
   * 主要启动逻辑，分为三个步骤
   * 1. 查找本地 release 缓存（强制请求且联网时跳过）
   * 2. 缓存有效时使用缓存启动
   * 3. 否则请求 runtime start，根据结果开始下载以及游戏启动
   * */
  override suspend fun handleLaunchGame(launchIntent: Intent, launchTask: LaunchArgs) {
    // The main process is notified before any cache decision, with "unknown" used when gameType is
    // null. The task callbacks are forwarded before the launch starts.
    AppLog.d(LAUNCH_TAG, "NormalLaunchMode.handleLaunchGame: Start: $miniAppId $miniAppInfo")
    // main process 启动流程回调
    MainProcessHolder.onAppCreate(miniAppInfo.id.orEmpty(), miniAppInfo.gameType ?: "unknown")
    (launchTask as LaunchTaskBinder).forwardCallback()

    // 检查 forceRequestRuntimeStart 标志，如果为 true 则跳过本地缓存直接走网络
    // 但是前提是当前必须联网，否则走本地缓存
    val forceRequestRuntimeStart =
      launchIntent.getBooleanExtra("force_request_runtime_start", false)

    // Forcing a fetch needs both the flag and a connection. For example, flag true while offline
    // gives false, and the cache is used as normal.
    val shouldForceFetch =
      forceRequestRuntimeStart && NetworkMonitor.isOnline(AppContextHolder.appContext)

    if (shouldForceFetch) {
      // 强制走网络：跳过本地缓存，直接走 fetchLauncherInfo 流程
      AppLog.i(
        LAUNCH_TAG,
        "NormalLaunchMode.handleLaunchGame: forceRequestRuntimeStart is true and online, skip cache, force fetch from server"
      )
    } else {
      // 输出原因日志
      if (forceRequestRuntimeStart) {
        AppLog.i(
          LAUNCH_TAG,
          "NormalLaunchMode.handleLaunchGame: forceRequestRuntimeStart is true but offline, fallback to local cache"
        )
      }
    }

    // When forcing, releaseMiniApp is null, so tryToLaunchGame takes the server path; being online
    // has already been checked at this point.
    val releaseMiniApp = if (shouldForceFetch) null else MiniAppRepository.getReleaseMiniApp(miniAppId)
    AppLog.i(LAUNCH_TAG, "NormalLaunchMode.handleLaunchGame: Cache found: $releaseMiniApp")

    // 尝试使用本地缓存启动游戏
    val success = tryToLaunchGame(releaseMiniApp, launchTask, launchIntent)

    // prepareGame runs only when one of the launch paths returned true.
    if (success) {
      launchTask.prepareGame(miniAppId)
    }
  }

  /**
   * 请求游戏启动信息
   *
   * @param miniAppInfo 小游戏信息，包括 miniAppId、miniAppKey 等
   * @param launchTask 启动任务参数
   * @return 返回启动信息
   * */
  public suspend fun fetchLauncherInfo(
    miniAppInfo: TapMiniAppInfo,
    launchTask: LaunchArgs,
  ): RuntimeStartV2Response? {
    AppLog.i(TAG, "fetchLauncherInfo ")

    // 1. 请求服务端游戏信息
    val startResult = MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(miniAppInfo, launchTask)

    // 2. 取出启动信息
    val starter = startResult.data

    AppLog.d(TAG, "onRemoteMiniApp: start with starter -> $starter")

    // 3. 未获取到在线信息
    if (starter == null) {
      // With no launch data, the error code is the ErrorFailure httpCode, falling back to -1, and
      // the message falls back to "unknown". The load is also tracked with error code -1.
      AppLog.e(TAG, "onRemoteMiniApp: starter is null")
      val loadResult =
        MiniAppLaunchHelper
          .buildLoadResult(
            null,
            miniAppInfo,
            null,
            null,
            null,
            errorCode = -1,
            errorInfo = "starter is null",
          )
      val errorCode = if (startResult is ErrorFailure) {
        startResult.httpCode ?: -1
      } else {
        -1
      }
      val errorMessage =
        if (startResult is ErrorFailure) startResult.message else "unknown"
      (launchTask as LaunchTaskBinder).reportError(errorCode, errorMessage)
      MiniAppLaunchHelper.trackLoad(
        launchTask,
        LoadedDataSource.NETWORK,
        loadResult,
        miniAppInfo.id.orEmpty(),
      )
      return null
    }
    // 获取到 FilingInfo 信息的刷新
    val runtimeFilingInfo = RuntimeFilingInfoKt.getRuntimeFilingInfo(starter)

    RuntimeFilingCache.INSTANCE.update(miniAppInfo.id, starter.envVersion, runtimeFilingInfo)
    // 更新 LoadingInfo 信息
    (launchTask as LaunchTaskBinder).loadingState =
      LoadingUIBean.Requested(
        bundleOf(
          Pair("game_name", starter.displayName),
          Pair("icon_url", starter.displayIconUrl),
          Pair("game_type", starter.gameType),
          Pair("icp_number", runtimeFilingInfo.icpNumber),
          Pair("icp_entity_name", runtimeFilingInfo.icpEntityName)
        )
      )
    return starter
  }
}
