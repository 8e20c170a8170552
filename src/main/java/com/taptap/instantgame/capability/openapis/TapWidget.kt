/*
 * Serves two script-bridge methods for a home-screen widget. Creating one runs on a background
 * coroutine, while checking its status runs on the caller's thread. Both read the app id from the
 * page navigation and pass it to DesktopShortcutUtil. Each maps the result code to a
 * DeviceErrorCode and reports back through the request's CallbackDispatcher2. The only shared
 * state is the coroutine scope used by create calls.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CreateShortcutResult
import com.taptap.instantgame.capability.dependency.bean.DeviceErrorCode
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.dependency.bean.ShortcutStatusResultCode
import com.taptap.instantgame.capability.dependency.utils.DesktopShortcutUtil
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.RequestPayload

class TapWidget : JsBoundObject() {

    /**
     * SupervisorJob keeps the scope usable for later create calls when one launched coroutine
     * fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        when (param.method) {
            CREATE_DESKTOP_SHORTCUT -> {
                doCreateDesktopWidget(param.element, handler)
            }
            CHECK_DESKTOP_SHORTCUT_STATUS -> {
                checkDesktopWidgetStatus(param.element, handler)
            }
        }
        // Unhandled is returned for every method, including ones not listed above, which get no
        // callback at all.
        return CrossResult.Unhandled
    }

    private fun checkDesktopWidgetStatus(element: JsonElement, handler: CallbackDispatcher2?) {
        val status = DesktopShortcutUtil.INSTANCE.checkShortcutStatus(instantGameId)
        // The SUCCESS result goes through reportError with a null first argument and message
        // number 0, carrying the serialized status as data.
        if (status.resultCode == ShortcutStatusResultCode.SUCCESS) {
            // Serialize the status; fall back to an empty object if it is not a JSON object
            val data = try {
                val tree = TapJson.json.toJsonTree(status)
                // toJsonTree may return a non-object element such as a primitive or null, so only
                // an actual object is sent and anything else becomes {}.
                if (tree is JsonObject) tree.asJsonObject else JsonObject()
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                JsonObject()
            }
            handler?.reportError(
                null,
                ErrorInfo.generateErrorMsgByErrNum(CHECK_DESKTOP_SHORTCUT_STATUS, 0),
                JsonBuilder(data)
            )
        } else {
            val errorCode = status.resultCode.toDeviceErrorCode()
            // The when below is exhaustive and returns null only for SUCCESS, which this branch
            // excludes, so a code is reported for every listed failure.
            if (errorCode != null) {
                handler?.reportError(errorCode.errno, errorCode.errMsg)
            }
        }
        TapLogger.logi(TAG, "check desktop widget  $status")
    }

    private fun doCreateDesktopWidget(element: JsonElement, handler: CallbackDispatcher2?) {
        // The method returns before the shortcut is created, and the handler is invoked later from
        // an IO thread.
        scope.launch {
            val result = DesktopShortcutUtil.INSTANCE.createShortcut(instantGameId) as CreateShortcutResult
            if (result == CreateShortcutResult.SUCCESS) {
                handler?.success(CREATE_DESKTOP_SHORTCUT)
            } else {
                val errorCode = result.toDeviceErrorCode()
                if (errorCode != null) {
                    handler?.reportError(errorCode.errno, errorCode.errMsg)
                }
            }
            TapLogger.logi(TAG, "create desktop widget  $result")
        }
    }

    /**
     * Exhaustive over the enum, so adding a CreateShortcutResult value requires a new branch here;
     * null means "no error".
     */
    private fun CreateShortcutResult.toDeviceErrorCode(): DeviceErrorCode? {
        return when (this) {
            CreateShortcutResult.SUCCESS -> null
            CreateShortcutResult.QUICK_START_ERROR_ADD_DUPLICATED -> DeviceErrorCode.DESK_WIDGET_ERROR_ADD_DUPLICATED
            CreateShortcutResult.OS_NOT_SUPPORT -> DeviceErrorCode.OS_NOT_SUPPORT_ERROR
            CreateShortcutResult.GET_REMOTE_SERVICE_ERROR -> DeviceErrorCode.DESK_WIDGET_GET_REMOTE_SERVICE_ERROR
            CreateShortcutResult.ERROR_INVALID_APP_ID -> DeviceErrorCode.DESK_WIDGET_ERROR_INVALID_APP_ID
            CreateShortcutResult.DESK_WIDGET_ERROR_NO_PERMISSION -> DeviceErrorCode.DESK_WIDGET_ERROR_NO_PERMISSION
            CreateShortcutResult.UNKNOWN_ERROR -> DeviceErrorCode.DESK_WIDGET_UNKNOWN_ERROR
        }
    }

    private fun ShortcutStatusResultCode.toDeviceErrorCode(): DeviceErrorCode? {
        return when (this) {
            ShortcutStatusResultCode.SUCCESS -> null
            ShortcutStatusResultCode.GET_REMOTE_SERVICE_ERROR -> DeviceErrorCode.DESK_WIDGET_GET_REMOTE_SERVICE_ERROR
            ShortcutStatusResultCode.ERROR_INVALID_APP_ID -> DeviceErrorCode.DESK_WIDGET_ERROR_INVALID_APP_ID
            ShortcutStatusResultCode.UNKNOWN_ERROR -> DeviceErrorCode.DESK_WIDGET_UNKNOWN_ERROR
        }
    }

    /**
     * The getter re-reads the navigation on every access, and a missing appId is passed on as an
     * empty string rather than null.
     */
    private val instantGameId: String
        get() {
            return this.page.navigation.appId ?: ""
        }

    companion object {
        /**
         * The constant values are the method names matched in onCrossMethod, and they also name
         * the call in the success and error messages.
         */
        const val CREATE_DESKTOP_SHORTCUT = "createHomeScreenWidget"
        const val CHECK_DESKTOP_SHORTCUT_STATUS = "hasHomeScreenWidgetAndPinned"

        private const val TAG = "TapWidget"
    }
}
