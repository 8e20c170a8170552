/*
 * Builds analytics events for the add-to-desktop shortcut dialog and sends them through
 * HostTrackerLogUtils. Each public track method wraps its work in runAsync and builds an event
 * from an action, the shared booth and an object type. It then attaches the extra payload from
 * commonExtraInfo. That payload is rebuilt from getGameInfo on every read, so each event carries
 * the running game's info as it is when the event is built, not as it was when the tracker was
 * created.
 */
package com.taptap.instantgame.capability.beforeexit.shortcut

import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult
import com.taptap.instantgame.capability.dependency.bean.MiniGameTypeKt.mapTrackValue
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.instantgame.net.extentions.runAsync

import org.json.JSONObject

internal class ShortcutGuideTracker(
    private val getGameInfo: () -> IRunningGameInfo,
) {

    /**
     * A getter rather than a stored field: each read calls getGameInfo and returns a new
     * JSONObject, so a caller may add keys to it without touching any other event's payload.
     */
    private val commonExtraInfo: JSONObject
        get() {
            val gameInfo = getGameInfo()

            return JSONObject().apply {
                put("session_id", gameInfo.sessionId)
                put(
                    "start_env_type",
                    if (gameInfo.isDevelop) {
                        "develop"
                    } else {
                        "release"
                    },
                )
                put("start_type", gameInfo.gameStartType)
                put("mini_game_type", "taptap")
                put("mini_game_id", gameInfo.appId)
                // When mapTrackValue yields null for the game type, the engine type falls back to
                // the same literal used for mini_game_type.
                put("mini_game_engine_type", mapTrackValue(gameInfo.gameType) ?: "taptap")
                // isAutoTest is nullable; null and false both log 0, and only true logs 1.
                put("auto_test", if (gameInfo.isAutoTest == true) 1 else 0)
                // Always 1, whatever the game's actual state.
                put("foreground", 1)
                put("tap_app_id", gameInfo.tapAppId)
            }
        }

    fun trackAddShortcutResult(result: CreateShortcutResult) {
        runAsync {
            HostTrackerLogUtils.sendLog(
                JSONObject().apply {
                    put("action", "addDesktopResult")
                    put("booth", MINI_GAME_BOOTH)
                    put("object_type", "add_desktop_dialog_confirm_button")
                    put(
                        "extra",
                        commonExtraInfo.apply {
                            put("result", result.name)
                        },
                    )
                },
            )
        }
    }

    fun trackClickAddShortcut() {
        runAsync {
            HostTrackerLogUtils.sendLog(
                JSONObject().apply {
                    put("action", "click")
                    put("booth", MINI_GAME_BOOTH)
                    put("object_type", "add_desktop_dialog_confirm_button")
                    put("extra", commonExtraInfo)
                },
            )
        }
    }

    fun trackClickExitGame() {
        runAsync {
            HostTrackerLogUtils.sendLog(
                JSONObject().apply {
                    put("action", "click")
                    put("booth", MINI_GAME_BOOTH)
                    put("object_type", "add_desktop_dialog_cancel_button")
                    put("extra", commonExtraInfo)
                },
            )
        }
    }

    fun trackShowDialog() {
        runAsync {
            HostTrackerLogUtils.sendLog(
                JSONObject().apply {
                    put("action", "view")
                    put("booth", MINI_GAME_BOOTH)
                    put("object_type", "add_desktop_dialog")
                    put("extra", commonExtraInfo)
                },
            )
        }
    }

    companion object {
        private const val TAG = "ShortcutTracker"

        private const val MINI_GAME_BOOTH = "tap_mini_app"
    }
}
