/*
 * Opens the permission settings screen for a game session and delivers the outcome to a callback
 * stored under the session id in a shared companion map. openSetting registers the callback before
 * it starts the activity. Results come in through notifyOpenSettingResult, which removes the
 * entry. Whichever comes first, a reported result or the 60-second timeout, consumes the callback,
 * and the other finds nothing.
 */
package com.taptap.instantgame.capability.openapis.setting

import android.content.Intent
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.runtime.permission.settings.PermissionSettingsActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import unnamed.GameHost
import unnamed.ThemisSdkUtils

class WxSettingInternal(private val page: GameHost) {
    private var withSubscriptions = false

    fun openSetting(
        sessionId: String,
        withSubscriptions: Boolean,
        callback: (Boolean, String?, SettingResultData?) -> Unit
    ) {
        registerOpenSettingCallback(sessionId, callback)
        this.withSubscriptions = withSubscriptions
        val hf = page.navigation

        Intent(page.activity, PermissionSettingsActivity::class.java).apply {
            putExtra("instant_game_id", hf.appId ?: "")
            putExtra("instant_game_name", hf.gameName ?: "")
            putExtra("game_type", hf.gameType)
            putExtra("session_id", sessionId)
            // ICP values are copied from the extras of the intent that launched the host activity;
            // a missing extra is passed on as null.
            putExtra("icp_number", page.activity.intent.getStringExtra("icp_number"))
            putExtra("icp_entity_name", page.activity.intent.getStringExtra("icp_entity_name"))
            page.activity.startActivity(this)
        }
    }

    companion object {
        private const val TAG = "WxSettingInternal"
        private const val WAIT_SETTING_TIME_THRESHOLD = 60 * 1000L
        internal val settingSessionMap = ConcurrentHashMap<String, (Boolean, String?, SettingResultData?) -> Unit>()

        private fun registerOpenSettingCallback(
            sessionId: String,
            callback: (Boolean, String?, SettingResultData?) -> Unit,
        ) {
            TapLogger.logd(TAG, "registerOpenSettingCallback sessionId=$sessionId")
            settingSessionMap[sessionId] = callback
            ThemisSdkUtils.createMainScope().launch {
                delay(WAIT_SETTING_TIME_THRESHOLD)
                // After the wait, a key that is still present means no result was reported, so a
                // failure is sent; callbackRequired = false keeps an entry removed in the meantime
                // from being logged as an error.
                if (settingSessionMap.containsKey(sessionId)) {
                    TapLogger.logd(TAG, "open settings sessionId=$sessionId timeout")
                    notifyOpenSettingResult(sessionId, false, null, null, false)
                }
            }
        }

        fun notifyOpenSettingResult(
            sessionId: String,
            success: Boolean,
            message: String? = null,
            data: SettingResultData?,
            callbackRequired: Boolean = true,
        ) {
            TapLogger.logd(TAG, "invokeOpenSettingCallback sessionId=$sessionId, success=$success")
            val callback = settingSessionMap.remove(sessionId)
            // This only logs; the callback runs only if the entry was still present, so later
            // notifications for the same session do nothing.
            if (callbackRequired && callback == null) {
                TapLogger.loge(TAG, "invokeOpenSettingCallback sessionId=$sessionId, callback is null")
            }
            callback?.invoke(success, message, data)
        }
    }
}
