/*
 * Gathers a cache-status JSON snapshot, and launches an SCE game through SCEGameControllerProxy.
 * startSceGame first builds a launch Bundle from whichever launch source applies, and may record
 * an engine type in adHolder while doing so. If no type was recorded, it looks the type up in the
 * local db or by a network runtime-start request. finishSceGame then adds session, user,
 * environment and filing fields to that same Bundle, starts the game, and on success with a
 * response saves the engine type in the background. adHolder is the state shared across the calls:
 * startSceGame writes it, finishSceGame reads it, and the caller's holder keeps the final value.
 */
package unnamed

import kotlin.jvm.internal.Ref

import android.app.Activity
import android.os.Bundle
import com.taptap.game.launcher.GameEngineLauncherSDK
import com.taptap.game.launcher.bean.RuntimeFilingInfo
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy
import com.taptap.instantgame.capability.dependency.utils.KVUtils
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SceGameStartCoroutine {

    /**
     * Runs four reads at once and merges them into one JSON object. The two size reads and the
     * records read run on repo.ioDispatcher, while scanGroups runs on the caller's context.
     * Because this is a coroutineScope, an exception thrown by any of the four tasks cancels the
     * others and propagates out of this call.
     */
    suspend fun collectCacheState(
        repo: GameCacheManager,
        gamesBusy: Boolean
    ): JSONObject = coroutineScope {
        val mgr = repo.storage
        val dispatcher = repo.ioDispatcher

        // Running total of known cache bytes, and whether both size reads succeeded. The flag
        // turns false when either result is a failure, while a null or non-positive size is only
        // skipped and leaves the flag true.
        var cacheSizeCounter = 0L
        var cacheSizeKnownFlag = true

        val gameInventoryDeleteDeferred = async(dispatcher) { repo.totalCacheSizeResult() }
        val gameInventoryCacheDeferred = async(dispatcher) { repo.videoCacheSizeResult() }
        val recordsDeferred = async(dispatcher) { mgr.getRecordsJson() }
        val gameInventoryDeferred = async { repo.scanGroups() }

        val gameCacheSize = gameInventoryDeleteDeferred.await()
        // Example: a total size of 500 and a video size of 200 give cacheBytes 700; if the video
        // read fails instead, cacheBytes stays 500 and cacheBytesKnown becomes false.
        gameCacheSize.onSuccess { gameCacheSize ->
            if (gameCacheSize != null && gameCacheSize > 0) cacheSizeCounter += gameCacheSize
        }.exceptionOrNull()?.let { cacheSizeKnownFlag = false }

        val runtimeCacheSize = gameInventoryCacheDeferred.await()
        runtimeCacheSize.onSuccess { runtimeCacheSize ->
            if (runtimeCacheSize != null && runtimeCacheSize > 0) cacheSizeCounter += runtimeCacheSize
        }.exceptionOrNull()?.let { cacheSizeKnownFlag = false }

        // Awaiting one after another does not serialize the work, since all four tasks were
        // already started above.
        val records = recordsDeferred.await()
        val gameInventory = gameInventoryDeferred.await()

        // autoEnabled and lastAutoAt are read directly on the calling context after every task has
        // finished, not on the io dispatcher.
        JSONObject()
            .put("cacheBytes", cacheSizeCounter)
            .put("cacheBytesKnown", cacheSizeKnownFlag)
            .put("games", JSONArray(gameInventory.items))
            .put("pendingGroups", JSONArray(gameInventory.unmeasuredGroups))
            .put("gameScanUnavailable", gameInventory.failed)
            .put("gamesBusy", gamesBusy)
            .put("autoEnabled", mgr.isEnabled())
            .put("now", System.currentTimeMillis())
            .put("records", records)
            .put("lastAutoAt", mgr.getLastRunTime())
    }

    /**
     * 启动游戏
     *
     * SCE 成功: 打开游戏 true
     */
    suspend fun startSceGame(
        activity: Activity,
        detail: RuntimeStartV2Response?,
        miniApp: TapMiniAppInfo,
        adHolder: Ref.ObjectRef<String?>
    ): Boolean {
        // Filing info is derived only when a runtime-start response is present, and is passed
        // untouched to finishSceGame for the ICP fields.
        val filingInfo = detail?.let { RuntimeFilingInfoKt.getRuntimeFilingInfo(it) }
        // Branches are tried in order, so a debug launch takes the first branch only when the
        // response has no game-tool data; with game-tool data it falls to the second. Every branch
        // except the plain SCE one writes adHolder, and whether adHolder is still null afterwards
        // decides if the engine-type lookup below runs.
        val sceGameData = when {
            // debug 环境且没有 gameToolLaunchData
            miniApp.env == "debug" && detail?.gameToolLaunchData == null -> {
                adHolder.element = "dradabex"
                Bundle().apply {
                    putString("sce_launch_params", miniApp.ext.sceLaunchParams)
                    putBoolean("is_game_debug", true)
                }
            }
            // 游戏工具启动数据
            detail?.gameToolLaunchData != null -> {
                adHolder.element = "dradabex"
                val data = detail.gameToolLaunchData!!
                AppLog.d("SCEGameApi", "startSCEGame with gameToolLaunchData, identifier=${data.identifier}")
                Bundle().apply {
                    putString("sce_launch_params", data.launchParams)
                    putString("gameIcon", detail.displayIconUrl)
                    putString("gameName", detail.displayName)
                    // tap_app_id is empty and is_game_tool is true here and in the cache branch;
                    // finishSceGame reads is_game_tool to report gameType "game_tool".
                    putString("tap_app_id", "")
                    putBoolean("is_game_tool", true)
                    putBoolean("sce_test_mode", data.testType != 0)
                    putString("envType", detail.envVersion)
                    putInt("versionId", detail.version.versionId)
                    putString("versionName", detail.version.version)
                    putString("device_orientation", detail.deviceOrientation)
                    // The whole response is attached as a parcelable only when
                    // MiniAppRuntimeHelper allows it; otherwise the game receives just the
                    // individual fields above.
                    if (MiniAppRuntimeHelper.shouldPassRuntimeStartInfo(detail)) {
                        putParcelable("runtimeStartInfo", detail)
                    }
                }
            }
            // Spark 启动数据
            detail?.sparkLaunchData != null -> {
                val data = detail.sparkLaunchData!!
                // Unlike the game-tool branch, the engine type comes from the Spark data itself;
                // if that value is null, the lookup after the when still runs.
                adHolder.element = data.sceEngineType
                Bundle().apply {
                    putString("sce_launch_params", data.launchParams)
                    putString("gameIcon", detail.miniApp.iconUrl)
                    putString("gameName", detail.miniApp.name)
                    putString("tap_app_id", detail.miniApp.appId)
                    putString("collection_app_id", data.collectionApp.appId)
                    putString("collection_app_name", data.collectionApp.name)
                    putBoolean("sce_test_mode", data.testType != 0)
                    putString("envType", detail.envVersion)
                    putInt("versionId", detail.version.versionId)
                    putString("versionName", detail.version.version)
                    putString("device_orientation", detail.deviceOrientation)
                    if (MiniAppRuntimeHelper.shouldPassRuntimeStartInfo(detail)) {
                        putParcelable("runtimeStartInfo", detail)
                    }
                }
            }
            // 正常 SCE 游戏
            !miniApp.ext.isGameToolLaunch -> {
                // A plain SCE launch leaves adHolder as the caller passed it, so when it is null
                // the engine type is resolved below from the db or the network.
                Bundle().apply {
                    putString("tap_app_id", miniApp.ext.tapAppId)
                }
            }
            // SCE 缓存游戏完善加载信息
            else -> {
                adHolder.element = "dradabex"
                AppLog.d("SCEGameApi", "startSCEGame else branch: game_tool via cache path, force dradabex")
                // The cached record fills gaps: the version and launch params come from miniApp
                // first and fall back to this record.
                val collectionsInfo = MiniAppRepositoryScope.loadCachedDbInfo(miniApp)
                Bundle().apply {
                    putString("tap_app_id", "")
                    putBoolean("is_game_tool", true)
                    (miniApp.versionId?.toInt() ?: collectionsInfo?.versionId)?.let {
                        putInt("versionId", it)
                    }
                    // An empty launch-params string counts as missing, so an empty value in
                    // miniApp falls back to the cached record. When both are empty or absent, the
                    // key is left out of the Bundle entirely.
                    val raw = miniApp.ext.sceLaunchParams?.takeIf { it.isNotEmpty() }
                        ?: collectionsInfo?.let { MiscUtils.getSceLaunchParams(it) }?.takeIf { it.isNotEmpty() }
                    if (raw != null) putString("sce_launch_params", raw)
                }
            }
        }

        // 引擎类型未确定时, 先查数据库, 再走网络
        if (adHolder.element == null) {
            val miniAppId = miniApp.id
            // The db is bypassed while a cleanup is recorded for this id or the KV flag for it is
            // set, which forces a network request. A null id never skips, and the db is then
            // queried with an empty id.
            val skipDb = miniAppId != null &&
                (GameLaunchManager.cleanupInProgress.containsKey(miniAppId) ||
                    KVUtils.INSTANCE.getBoolean("authoritative_disabled_" + miniAppId, false))
            if (skipDb) {
                AppLog.w("SCEGameApi", "startSCEGame: skip db sceEngineType, force network. miniAppId=${miniApp.id}")
            }
            val dbInfo = if (skipDb) {
                null
            } else {
                // Only the release record is consulted.
                MiniAppDbHelper.queryDbInfo(miniApp.id ?: "", "release").also {
                    AppLog.i("SCEGameApi", "startSCEGame from db sceEngineType: ${it?.sceEngineType}")
                }
            }
            val dbEngineType = dbInfo?.sceEngineType
            val isGameToolLaunch = miniApp.ext.isGameToolLaunch
            // Its result decides below both whether the db value may be used and whether a missing
            // network response aborts the launch.
            val isMakerDradabex = isMakerDradaBex(
                "sce",
                dbEngineType,
                dbInfo?.let { MiscUtils.getSceLaunchParams(it) },
                isGameToolLaunch
            )
            // A stored engine type is used only when the game is not Maker DradaBex. Maker DradaBex
            // always goes to the network, even with a stored type.
            if (dbEngineType != null && !isMakerDradabex) {
                adHolder.element = dbEngineType
            } else {
                val result = MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(miniApp, activity = activity)
                // A failure with error code 1100016 or HTTP 404 ends the launch by returning
                // false, and the controller is never called. Other failures continue to the checks
                // below.
                if (result is ErrorFailure) {
                    val httpCode = result.httpCode
                    val errorCode = result.errorCode
                    if (errorCode == 1100016 || httpCode == 404) {
                        AppLog.e(
                            "SCEGameApi",
                            "startSCEGame: authoritative unavailable, abort cache fallback. miniAppId=" +
                                miniApp.id + ", errorCode=" + errorCode + ", httpCode=" + httpCode
                        )
                        return false
                    }
                }
                // Only Maker DradaBex requires a response. Other games launch with a null engine
                // type, which finishSceGame treats as not DradaBex.
                if (isMakerDradabex && result.data == null) {
                    AppLog.e(
                        "SCEGameApi",
                        "startSCEGame: Maker DradaBex runtime start failed, abort cache fallback. miniAppId=${miniApp.id}"
                    )
                    return false
                }
                val response = result.data
                val networkEngineType = response?.let {
                    // A game-tool response always means DradaBex, whatever sparkLaunchData says.
                    if (it.gameToolLaunchData != null) "dradabex" else it.sparkLaunchData?.sceEngineType
                }
                AppLog.i("SCEGameApi", "startSCEGame from network sceEngineType: $networkEngineType")
                adHolder.element = networkEngineType
            }
        }

        // The Bundle built by the when is passed on and completed there; the engine-type decision
        // is not checked again.
        return finishSceGame(activity, detail, miniApp, adHolder, filingInfo, sceGameData)
    }

    /**
     * Adds the common launch fields to sceGameData in place, so gameParams and sceGameData are the
     * same object. It then starts the game and returns the controller's result unchanged.
     */
    private suspend fun finishSceGame(
        activity: Activity,
        detail: RuntimeStartV2Response?,
        miniApp: TapMiniAppInfo,
        adHolder: Ref.ObjectRef<String?>,
        filingInfo: RuntimeFilingInfo?,
        sceGameData: Bundle
    ): Boolean {
        AppLog.i("SCEGameApi", "startSCEGame sceEngineType: ${adHolder.element}")

        val isDradabex = adHolder.element == "dradabex"
        val controller = SCEGameControllerProxy.INSTANCE
        val gameParams = sceGameData.apply {
            // Read before any key is added here. Only the game-tool and cache branches set it, so
            // every other launch is reported with gameType "sce".
            val isGameTool = getBoolean("is_game_tool", false)
            putString("appId", miniApp.id ?: "")
            putString("gameType", if (isGameTool) "game_tool" else "sce")
            // ICP
            putString("icp_number", filingInfo?.icpNumber)
            putString("icp_entity_name", filingInfo?.icpEntityName)
            // mini app info
            putParcelable("mini_app_info", miniApp)
            // mini app log ctx
            putString("logCtx", miniApp.ext.logCtx)
            putBoolean("isWorkshopLevel", miniApp.ext.isWorkshopLevel)
            // 调试态
            putBoolean("debuggable", GameEngineLauncherSDK.isDebug)
            // sessionId
            val sessionId = miniApp.ext.sessionId?.takeIf { it.isNotEmpty() }
                ?: UUID.randomUUID().toString()

            val isAutoTest = miniApp.ext.isAutoTest
            val autoTestTime = miniApp.ext.autoTestTime
            val cleanResourceCache = miniApp.ext.cleanResourceCache
            putString("session_id", sessionId)
            putBoolean("is_auto_test", isAutoTest)
            putBoolean("clean_resource_cache", cleanResourceCache ?: false)
            // clean_resource_cache and auto_test_time default to false and 0 when miniApp leaves
            // them unset.
            putInt("auto_test_time", autoTestTime?.toInt() ?: 0)
            putString("startScene", miniApp.ext.startScene)
            putString("sceneParam", miniApp.ext.sceneParam)
            // envType 环境版本, develop 表示开发
            val isDevelop = miniApp.env == "develop" || miniApp.env == "debug"
            putBoolean("is_develop", isDevelop)
            putString("envType", miniApp.env)
            putBoolean("is_adult", miniApp.ext.isAdult)
            // 原始 taskId
            miniApp.ext.originTaskId?.let { putInt("origin_task_id", it) }
            // 业务方用户信息
            val userId = GameEngineLauncherSDK.getUserId()
            putString("current_user_id", userId)
            // 授权相关信息
            GameEngineLauncherSDK.getAuthorizeData()?.takeIf { it.isNotBlank() }?.let {
                putString("auth_data", it)
            }
            // 小游戏相关参数
            if (miniApp.ext.miniGameNavData != null) {
                putString("game_nav_data", miniApp.ext.miniGameNavData)
            }
            // 是否为 DradaBex 引擎游戏
            putBoolean("is_dradabex_game", isDradabex)
        }
        val appId = miniApp.id ?: ""
        val result = controller.startSCEGame(activity, appId, gameParams)
        // The engine type is saved only after a successful start that had a response. The save
        // runs in MiniAppRepositoryScope.scope and is not awaited, so this method returns before
        // it finishes, and engineType is passed even when null.
        if (result && detail != null) {
            // Read into a local before launching, so the background save uses this launch's type
            // even if the holder changes afterwards.
            val engineType = adHolder.element
            MiniAppRepositoryScope.scope.launch {
                MiniAppRepositoryScope.saveSceEngineType(detail, engineType)
            }
        }
        return result
    }
}
