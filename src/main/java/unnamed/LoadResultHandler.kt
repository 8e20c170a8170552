/*
 * Applies one game load result to its activity and, on success, either sets up the DradaBex engine
 * or queues a command line for reloading the engine that is already running. invoke calls handle
 * directly, so the whole path runs synchronously in the caller's coroutine. A result is used only
 * if its generation still equals activity.launchToken, and it launches only while the activity's
 * launch state is AWAITING_LAUNCH_REQUEST. State is shared with other code through the activity's
 * launch state, the process-wide DradaBexEngineState.launched flag and the launcher's
 * pendingCommandLine.
 */
package unnamed

import android.util.Log
import com.taptap.instantgame.capability.dependency.page.ISCEGameLoadResult
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.capability.dependency.utils.setActivityTaskIconAndName
import com.taptap.lite.R
import com.taptap.scegame.container.SCEDradaBexActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import xd.dradabex.game.EmbedDradaBexGameLauncher
import xd.dradabex.game.SCEGameLauncher

/** Applies a game load result to the activity and, on success, launches or reloads the DradaBex engine. */
internal class LoadResultHandler(
    private val generation: Long,
    private val activity: SCEDradaBexActivity,
    private val loadResult: ISCEGameLoadResult,
    // GameLoadCallback launches this as a coroutine body; its completion (null) is unused.
    completion: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handle()

    fun handle() {
        // A generation other than the current launchToken marks the result as stale, so it is
        // dropped before any activity state changes.
        if (generation != activity.launchToken) {
            SCEDradaBexActivity.log("drop stale load result", "generation: $generation")
            return
        }
        SCEDradaBexActivity.log("onLoadResultReturn", null)
        activity.gameLoadResult = loadResult
        activity.pageListenerManager.onLoadEnd(loadResult)
        when {
            // Success needs both the success flag and non-empty launch params. For example, a
            // success with empty params still shows the start-failed error.
            loadResult.isLoadSuccess && !loadResult.launchParams.isNullOrEmpty() -> {
                activity.setActivityTaskIconAndName(loadResult.loadedGameName, loadResult.loadedGameIcon)
                // The frame-init start is reported before the launch state check, so it is
                // reported even when that check then drops the launch.
                PerformanceStatisticsImpl.instance.reportGameLaunch(activity, LaunchOption.FRAME_INIT_START, System.currentTimeMillis())
                val launchState = activity.launchStateHolder
                // Moving to AWAITING_ENGINE_LAUNCHED right after this check makes a second result
                // for the same attempt fail it, so a launch is never started twice.
                if (launchState.status != LaunchStatus.AWAITING_LAUNCH_REQUEST) {
                    AppLog.logger.w("SCEDradaBexActivity", "drop DradaBex launch outside current request attempt")
                    return
                }
                launchState.status = LaunchStatus.AWAITING_ENGINE_LAUNCHED
                val launchParams = loadResult.launchParams.orEmpty()
                if (DradaBexEngineState.launched) {
                    // Engine already running: reload it with the new command line
                    val tag = SCEGameLauncher.TAG
                    Log.v(tag, "reloadWithCommandLine: launchParams = $launchParams")
                    val launcher = EmbedDradaBexGameLauncher.instance
                    // A queued command line admits no second reload until nativeUpdate takes it
                    // on the engine thread and reloads with it.
                    if (launcher.pendingCommandLine != null) {
                        Log.w(tag, "reload already in progress, ignoring duplicate request")
                    } else {
                        val commandLine = EmbedDradaBexGameLauncher.parseLauncherCommandLine(launchParams)
                        Log.v(tag, "parseLauncherCommandLine : $commandLine")
                        if (commandLine == null) {
                            Log.e(tag, "parseLauncherCommandLine failed.")
                            // Resetting the status back to AWAITING_LAUNCH_REQUEST lets a later
                            // result for this generation pass the check above again.
                            launchState.status = LaunchStatus.AWAITING_LAUNCH_REQUEST
                            activity.showError(generation, activity.getString(R.string.ig_error_start_failed))
                            return
                        } else {
                            launcher.commandLine = commandLine
                            launcher.pendingCommandLine = commandLine
                        }
                    }
                } else {
                    // Language falls back to an empty string when unknown; the third argument is a
                    // fixed JSON object with hostLoadingUntilFirstFrame set to true.
                    val config = EngineLaunchConfig(
                        TapEnvUtil.INSTANCE.isOverseaLite(),
                        TapEnvUtil.INSTANCE.getLanguage() ?: "",
                        "{\"hostLoadingUntilFirstFrame\":true}"
                    )
                    // The config is published and pushed to the runtime under the shared lock
                    // before the engine is set up.
                    synchronized(EmbedDradaBexGameLauncher.configLock) {
                        EmbedDradaBexGameLauncher.rewardConfig = config
                        EmbedDradaBexGameLauncher.pushRuntimeExtraJson()
                    }
                    EmbedDradaBexGameLauncher.setupEngine(launchParams)
                    // Once this flag is set, every later successful result takes the reload branch
                    // instead of setting the engine up again.
                    DradaBexEngineState.launched = true
                }
                // This runs after both branches; if no helper is returned, no runtime debug info
                // getter is registered.
                val debugLogHelper = GameDebugLogUtil.INSTANCE.getOrCreateGameDebugLogHelper(activity, "sce", activity.appId)
                debugLogHelper?.initSceRuntimeDebugInfoGetter(ActivityLazyFactory(activity, 6) as () -> String)
            }
            else -> activity.showError(generation, activity.getString(R.string.ig_error_start_failed))
        }
    }
}
