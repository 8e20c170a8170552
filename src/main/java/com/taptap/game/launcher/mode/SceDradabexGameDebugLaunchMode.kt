/*
 * Runs a debug launch of an "sce" game from a preset TapMiniAppInfo. handleLaunchGame rejects any
 * other gameType, registers the app with MainProcessHolder and forwards the binder callback, then
 * calls tryLaunchGame. tryLaunchGame uses fetchLauncherInfo to request a RuntimeStartV2Response; a
 * null response reports an error, tracks a failed load and stops the launch. On success the
 * response is copied with develop settings and the ext launch params, a load result is built and
 * tracked, and only then is prepareGame called.
 */
package com.taptap.game.launcher.mode

import android.content.Intent
import androidx.core.os.bundleOf
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.bean.RuntimeFilingInfoKt
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import com.taptap.instantgame.capability.dependency.bean.runtime.SparkLaunchAppBean
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import unnamed.ErrorFailure
import unnamed.StartResult
import unnamed.LaunchArgs
import unnamed.LaunchGameHandler
import unnamed.AppLog
import unnamed.LaunchTaskBinder
import unnamed.MainProcessHolder
import unnamed.MiniAppLaunchHelper
import unnamed.MiniAppRuntimeHelper
import unnamed.ThemisSdkUtils

/**
 * Dradabex Sce Game 调试
 * 支持调试游戏
 */
@Keep
internal class SceDradabexGameDebugLaunchMode(
    val miniAppInfo: TapMiniAppInfo,
    val scope: CoroutineScope = ThemisSdkUtils.createMainScope()
) : LaunchGameHandler, LaunchMode(null) {

    companion object {
        private const val TAG = "SceGameDebugLaunchMode"

        /**
         * Written into rawVersion.miniAppType of the copied starter in tryLaunchGame.
         */
        private const val MINI_APP_TYPE_SCE_SPARK_GAME = 3
    }

    /**
     * Returns the start response, or null after reporting and tracking the failure. On success it
     * also publishes the loading-screen data.
     */
    suspend fun fetchLauncherInfo(
        miniApp: TapMiniAppInfo,
        launchArgs: LaunchArgs
    ): RuntimeStartV2Response? {
        val requestResult: StartResult =
            MiniAppRuntimeHelper.requestRuntimeStartWithDefaults(miniApp, launchArgs)
        val starter = requestResult.data
        AppLog.d(TAG, "onRemoteMiniApp: start with starter -> $starter")
        if (starter == null) {
            AppLog.e(TAG, "onRemoteMiniApp: starter is null")
            // A missing id is tracked under an empty string.
            val miniAppId = miniApp.id ?: ""
            val loadResult = MiniAppLaunchHelper.buildLoadResult(
                miniApp.gameType ?: "unknown",
                miniApp,
                null,
                null,
                null,
                errorCode = -1,
                errorInfo = "starter is null"
            )

            // ErrorFailure passes its HTTP code (-1 when absent) and message. Any other result
            // type with null data reports -1 and "unknown".
            if (requestResult is ErrorFailure) {
                launchArgs.reportError(
                    requestResult.httpCode ?: -1,
                    requestResult.message
                )
            } else {
                launchArgs.reportError(-1, "unknown")
            }
            MiniAppLaunchHelper.trackLoad(
                launchArgs,
                LoadedDataSource.LOCAL,
                loadResult,
                miniAppId
            )

            // A null return makes tryLaunchGame return false, so handleLaunchGame skips
            // prepareGame.
            return null
        }

        // Hand the game's display and filing info to the loading screen
        val displayName = starter.displayName
        val displayIconUrl = starter.displayIconUrl
        val runtimeFilingInfo = RuntimeFilingInfoKt.getRuntimeFilingInfo(starter)
        val bundle = bundleOf(
            "game_name" to displayName,
            "icon_url" to displayIconUrl,
            "game_type" to starter.gameType,
            "icp_number" to runtimeFilingInfo.icpNumber,
            "icp_entity_name" to runtimeFilingInfo.icpEntityName
        )
        // Set before returning so the loading UI has the name, icon and filing info before the
        // launch is tracked.
        launchArgs.loadingState = LoadingUIBean.Requested(bundle)
        return starter
    }

    suspend fun tryLaunchGame(
        launchArgs: LaunchArgs,
        intent: Intent
    ): Boolean {
        val miniApp = miniAppInfo
        val starter = fetchLauncherInfo(miniApp, launchArgs) ?: return false
        val miniAppId = starter.miniApp.id
        // These launch params may be null; onAppInstalled then receives false, and it also
        // receives false for an empty string.
        val miniAppPath = miniApp.ext.sceLaunchParams
        MainProcessHolder.onAppInstalled(miniAppId, "sce", miniAppPath?.isNotEmpty() ?: false)

        // copy keeps every other field of the server response and overrides only the environment,
        // the spark launch params and the version type.
        val actStarter = starter.copy(
            envVersion = "develop",
            sparkLaunchData = SparkLaunchAppBean(
                launchParams = miniAppPath
            ),
            rawVersion = MiniAppVersionBean(miniAppType = MINI_APP_TYPE_SCE_SPARK_GAME)
        )

        val loadResult = MiniAppLaunchHelper.createLoadResult(miniApp, miniAppPath, actStarter)

        // Uses the LOCAL source, the same one the failure path in fetchLauncherInfo uses.
        MiniAppLaunchHelper.trackLoad(launchArgs, LoadedDataSource.LOCAL, loadResult, miniAppId)
        return true
    }


    override suspend fun handleLaunchGame(
        intent: Intent,
        launchArgs: LaunchArgs
    ) {
        val miniApp = miniAppInfo
        AppLog.d(TAG, "onRemoteMiniApp: start with miniApp -> $miniApp")
        // Guards against use with other game types. For example, gameType "h5" sends a failed
        // LoadResult with errorCode -1 under "LOCAL" and returns before onAppCreate.
        if (miniApp.gameType != "sce") {
            AppLog.e(
                TAG,
                "SceDradabexGameDebugLaunchMode misused: gameType=${miniApp.gameType}, abort"
            )
            launchArgs.onLoadResult("LOCAL", LoadResult(false, -1))
            return
        }

        MainProcessHolder.onAppCreate(miniApp.id ?: "", miniApp.gameType ?: "unknown")

        // The cast throws ClassCastException unless launchArgs is a LaunchTaskBinder.
        // forwardCallback runs before any start request is made.
        val intentLaunchArgs = launchArgs.also { (it as LaunchTaskBinder).forwardCallback() }

        val started = tryLaunchGame(
            intentLaunchArgs,
            intent
        )

        // prepareGame runs only after the successful path has tracked its load result.
        if (started) {
            intentLaunchArgs.prepareGame(miniApp.id ?: "")
        }
    }
}
