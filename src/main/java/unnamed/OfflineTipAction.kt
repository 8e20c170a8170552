/*
 * Acts as a one-argument callback whose behaviour is chosen by the secondary constructor used.
 * That constructor fixes kind and packs a helper and a payload into the untyped owner and payload
 * fields, which invoke casts back. Kind 0 handles the download button: it sends a click log, shows
 * a toast and passes true to the stored callback. Kind 1 receives a list of storage states and
 * picks the one for this game. Depending on that state's type and the network type, it shows a
 * one-time coach tip and starts background work, launches a task, or shows a notification.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.capability.dependency.utils.KVUtils
import com.taptap.lite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each secondary constructor puts a different type in owner and payload, so the casts in invoke
 * hold only for the kind that constructor set.
 */
class OfflineTipAction private constructor(
    private val kind: Int,
    private val activity: Activity,
    private val gameInfo: IRunningGameInfo,
    private val owner: Any,
    private val payload: Any
) : Function1<Any?, Any?> {
    // Click on the download button of the full-pack download dialog
    constructor(gameDialogs: GameLaunchHelper, gameInfo: IRunningGameInfo, activity: Activity, function1: Function1<Any?, Any?>, payload: FullPackResponse) : this(0, activity, gameInfo, function1, payload)

    // Shows the offline tip matching the game's storage state
    constructor(gameDialogs: GameLaunchHelper, activity: Activity, gamePageHost: IGamePageHost, gameInfo: IRunningGameInfo) : this(1, activity, gameInfo, gameDialogs, gamePageHost)

    /**
     * Any kind other than 0 takes the second branch, so the argument is read as a storage-state
     * list only there.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val function1 = owner as Function1<Any?, Unit>
            val payload = payload as FullPackResponse
            // The log starts from the game's start parameters with a PackageSizeAppender built
            // over the response. The two keys added next mark it as a click on the download button
            // object.
            val clickLog = GameLaunchHelper.buildStartParams(gameInfo, PackageSizeAppender(payload, 1))
            clickLog.put("action", "click")
            clickLog.put("object_type", "mini_game_download_dialog_download_button")
            HostTrackerLogUtils.sendLog(clickLog)
            BaseUIUtils.showToast(activity, activity.getString(R.string.minisdk_game_save_game_start_toast))
            // The stored callback gets true before invoke itself returns true to its caller.
            function1(true)
            true
        }
        else -> {
            val gameDialogs = owner as GameLaunchHelper
            val scope = gameDialogs.scope
            val gamePageHost = payload as IGamePageHost
            // A ClassCastException is thrown if the argument is not a List or if an element
            // checked before the match is not a TextException. When no element has this appId the
            // result is null, which reaches the final logging branch.
            val storageState = (p1 as List<*>).firstOrNull {
                (it as TextException).appId == gameInfo.appId
            } as TextException?
            when (storageState) {
                is PreloadAvailableState -> {
                    // Ordinals 1 and 3 share the coach-tip path and ordinal 2 shows a
                    // notification. Any other ordinal does nothing for this state.
                    when (NetworkMonitor.getNetworkType(activity).ordinal) {
                        1, 3 -> {
                            // The flag is keyed per appId and set before the tip is shown, so each
                            // game gets the coach tip at most once even if showing it fails.
                            val sp = KVUtils.INSTANCE.getBoolean("offline_preload_tip_${gameInfo.appId}", false)
                            AppLog.logger.d("OfflineResCheckWorker", "showAutoPreloadTip ${gameInfo.appId} showed: $sp")
                            if (!sp) {
                                KVUtils.INSTANCE.setBoolean("offline_preload_tip_${gameInfo.appId}", true)
                                BaseUIUtils.showCoachMsg(
                                    gamePageHost.activity,
                                    gamePageHost.menuButtonBoundingRect.let {
                                        // The anchor is the left half of the menu button: with
                                        // left 100 and right 300, the new right edge is 200.
                                        Rect(
                                            it.left,
                                            it.top,
                                            (it.right + it.left) / 2,
                                            it.bottom
                                        )
                                    },
                                    gamePageHost.activity.getString(R.string.minisdk_game_wifi_offline_preload_tip), 49, "bottom"
                                )
                            }
                            // This task is launched on every pass through this branch, whether or
                            // not the tip was shown this time.
                            scope.launch(Dispatchers.IO) { StartupTasksCoroutine(gameInfo, null, 5).invoke(this) }
                        }
                        2 -> {
                            BaseUIUtils.showNotification(
                                activity,
                                null,
                                activity.getString(R.string.minisdk_game_offline_mobile_tip_title),
                                activity.getString(R.string.minisdk_game_offline_mobile_tip_msg),
                                activity.getString(R.string.minisdk_game_offline_mobile_tip_confirm),
                                ActionClickListener(gameDialogs, gameInfo, activity, 7),
                                com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_bg,
                                com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_text, false,
                                OfflineButtonLogger(gameDialogs, gameInfo, 0)
                            )
                        }
                    }
                }
                is TextDataException -> {
                    when (NetworkMonitor.getNetworkType(activity).ordinal) {
                        1, 3 -> {
                            // Here the coroutine object itself is the launch block, so no tip
                            // appears on these network types.
                            scope.launch(Dispatchers.IO, block = MiniAppTaskCoroutine(gameDialogs, gameInfo, null, 13))
                        }
                        2 -> {
                            BaseUIUtils.showNotification(
                                activity,
                                null,
                                activity.getString(R.string.minisdk_game_offline_update_mobile_tip_title),
                                activity.getString(R.string.minisdk_game_offline_update_mobile_tip_msg),
                                activity.getString(R.string.minisdk_game_offline_update_mobile_tip_confirm),
                                OfflineButtonLogger(gameDialogs, gameInfo, 1),
                                com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_bg,
                                com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_text, false,
                                OfflineButtonLogger(gameDialogs, gameInfo, 2)
                            )
                        }
                    }
                }
                is OfflineSavedState -> {
                    AppLog.logger.d("OfflineResCheckWorker", "handleOfflineResourceSaved")
                    // The saved state produces a notification only when offline; online, only the
                    // debug line above is written.
                    if (!NetworkMonitor.isOnline(activity)) {
                        BaseUIUtils.showNotification(
                            activity,
                            null,
                            activity.getString(R.string.minisdk_game_offline_no_net_tip_title),
                            activity.getString(R.string.minisdk_game_offline_no_net_tip_msg),
                            activity.getString(R.string.minisdk_game_offline_no_net_tip_confirm),
                            ResumeCallback(16),
                            com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_bg_disable,
                            com.taptap.instantgame.capability.launcher.R.color.notification_action_btn_text_disable,
                            false, null
                        )
                    }
                }
                else -> AppLog.logger.d("OfflineResCheckWorker", "onFirstFrameRendered getGameStorageState = $storageState")
            }
            // Kind 1 always yields Unit, whatever branch ran.
            Unit
        }
    }
}
