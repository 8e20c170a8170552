/*
 * Serves two script-side calls through an AppAuthorizeSetting helper: one opens the app's
 * authorization settings screen and one returns the current authorization settings as JSON.
 * onCrossMethod dispatches on the method name. The open request runs on the main thread, and its
 * outcome reaches the script only through the handler's callbacks. The get request is answered
 * synchronously through the returned JsonBuilder.
 */
package com.taptap.instantgame.capability.openapis

import android.content.Context

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.appAuthorizeSetting.AppAuthorizeSetting
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.extentions.runOnMain
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import unnamed.AppLog
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.RequestPayload

class TapAppAuthorizeSetting : JsBoundObject() {

    /**
     * The helper is built once, on first access, from page.context, so the page must be attached
     * before either method is called.
     */
    private val appAuthorizeSettingDelegate = lazy {
        AppAuthorizeSetting(page.context)
    }

    private fun doOpenAppAuthorizeSetting(context: Context, handler: CallbackDispatcher2?) {
        // The helper's open call runs on the main thread, so onCrossMethod returns
        // CrossResult.Empty before success or failure is reported.
        runOnMain {
            getAppAuthorizeSetting().openAppAuthorizeSetting { succeeded, message ->
                if (succeeded) {
                    handler?.apply {
                        success(METHOD_OPEN_APP_AUTHORIZE_SETTING)
                    }
                } else {
                    // The failure message puts the method name before the helper's text, giving
                    // "openAppAuthorizeSetting fail: <message>".
                    handler?.reportError(
                        null, "$METHOD_OPEN_APP_AUTHORIZE_SETTING fail: $message"
                    )
                }
            }
        }
    }

    private fun getAppAuthorizeSetting(): AppAuthorizeSetting {
        return appAuthorizeSettingDelegate.value
    }

    /**
     * A null handler is tolerated: the open request still runs, but its outcome is dropped.
     * Unmatched method names fall through to CrossResult.Empty.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        AppLog.logger.i(TAG, "onCrossMethod start ${param.method}")
        when (param.method) {
            METHOD_OPEN_APP_AUTHORIZE_SETTING -> doOpenAppAuthorizeSetting(
                page.getContext(),
                handler
            )

            METHOD_GET_APP_AUTHORIZE_SETTING -> {
                val result = getAppAuthorizeSetting().getAppAuthorizeSetting()
                // Falls back to an empty object when serialization fails or yields no object
                val jsonObject = try {
                    // Serialization can fail or produce a non-object, such as a JsonNull for a
                    // null result; either way the script receives {} rather than an error.
                    val element = TapJson.json.toJsonTree(result)
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                return JsonBuilder(jsonObject)
            }
        }
        return CrossResult.Empty
    }


    companion object {
        private const val TAG = "AppAuthorizeSetting"

        private const val METHOD_OPEN_APP_AUTHORIZE_SETTING = "openAppAuthorizeSetting"
        private const val METHOD_GET_APP_AUTHORIZE_SETTING = "getAppAuthorizeSetting"
    }
}
