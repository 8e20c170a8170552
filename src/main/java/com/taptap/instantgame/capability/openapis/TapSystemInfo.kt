/*
 * Answers JS queries for system, app, device, window and setting information by delegating to a
 * TapSystemInfoImpl created in onInitCrossObject from the page activity. Calls that arrive before
 * that initialization find a null impl: the sync getters then serialize null, and the async ones
 * never invoke their callback. Five getters return their JSON directly as the CrossResult, while
 * getSystemInfo and getSystemInfoAsync return EMPTY and answer later through the callback. Every
 * path turns the data object into a JSON tree with TapJson.json and falls back to an empty object
 * when the tree is not an object or serialization throws.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.system.TapSystemInfoImpl
import com.taptap.instantgame.capability.openapis.system.data.AppBaseInfo
import com.taptap.instantgame.capability.openapis.system.data.DeviceInfo
import com.taptap.instantgame.capability.openapis.system.data.SystemInfo
import com.taptap.instantgame.capability.openapis.system.data.SystemSetting
import com.taptap.instantgame.capability.openapis.system.data.WindowInfo
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.LogChannel
import unnamed.RequestPayload

/**
 * 跨语言实现
 */
class TapSystemInfo : JsBoundObject() {

    /**
     * Stays null until onInitCrossObject runs; each initialization replaces it with a new impl
     * bound to that page's activity.
     */
    private var tapSystemInfoImpl: TapSystemInfoImpl? = null

    /**
     * The METHOD_ constants are the method names JS sends; onCrossMethod compares them exactly.
     */
    companion object {
        private const val METHOD_GET_SYSTEM_INFO = "getSystemInfo"
        private const val METHOD_GET_SYSTEM_INFO_ASYNC = "getSystemInfoAsync"
        private const val METHOD_GET_SYSTEM_INFO_SYNC = "getSystemInfoSync"
        private const val METHOD_GET_APP_BASE_INFO = "getAppBaseInfo"
        private const val METHOD_GET_DEVICE_INFO = "getDeviceInfo"
        private const val METHOD_GET_SYSTEM_SETTING = "getSystemSetting"
        private const val METHOD_GET_WINDOW_INFO = "getWindowInfo"
        private  const val TAG = "TapSystemInfo"
    }

    override fun onInitCrossObject(page: GameHost) {
        super.onInitCrossObject(page)
        tapSystemInfoImpl = TapSystemInfoImpl(page.activity)
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val callback = param.parsedResult
        // Every incoming method name is logged before dispatch, including names that match no
        // branch.
        LogChannel.logger.i(TAG, "onCrossMethod start ${param.method}")
        // Sync getters hand their JsonBuilder back as the CrossResult; the two callback-based
        // getters return EMPTY immediately.
        when (param.method) {
            METHOD_GET_SYSTEM_INFO_SYNC -> return getSystemInfoSync()
            METHOD_GET_APP_BASE_INFO -> return getAppBaseInfo()
            METHOD_GET_SYSTEM_SETTING -> return getSystemSetting()
            METHOD_GET_SYSTEM_INFO -> return getSystemInfo(callback)
            METHOD_GET_DEVICE_INFO -> return getDeviceInfo()
            METHOD_GET_SYSTEM_INFO_ASYNC -> return getSystemInfoAsync(callback)
            METHOD_GET_WINDOW_INFO -> return getWindowInfo()
        }
        // Unrecognized method names get EMPTY and no callback.
        return CrossResult.EMPTY
    }


    /**
     * Uses the same impl call as getSystemInfoAsync; the two differ only in the name passed to
     * success and in the error text.
     */
    private fun getSystemInfo(callback: CallbackDispatcher2?): CrossResult {

        tapSystemInfoImpl?.getSystemInfoAsync { success: Boolean, message: String?, systemInfo: SystemInfo? ->
            if (success) {
                if (callback != null) {
                    val jsonObject = try {
                        val element: JsonElement = TapJson.json.toJsonTree(systemInfo)
                        // A tree that is not a JsonObject, for example when systemInfo serializes
                        // to a non-object, is replaced with {}, so JsonBuilder always receives an
                        // object.
                        if (element is JsonObject) element.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    callback.success("getSystemInfo", JsonBuilder(jsonObject))
                }
            } else {
                // The message is interpolated as-is: "timeout" gives "getSystemInfo fail:
                // timeout", and a null message gives "getSystemInfo fail: null".
                callback?.reportError(null, "getSystemInfo fail: $message");
            }
        }
        return CrossResult.EMPTY
    }

    private fun getSystemInfoAsync(callback: CallbackDispatcher2?): CrossResult {
        // If tapSystemInfoImpl is null, the safe call skips the lambda and the callback is never
        // invoked.
        tapSystemInfoImpl?.getSystemInfoAsync { success: Boolean, message: String?, systemInfo: SystemInfo? ->
            if (success) {
                if (callback != null) {
                    val jsonObject = try {
                        val element: JsonElement = TapJson.json.toJsonTree(systemInfo)
                        if (element is JsonObject) element.asJsonObject else JsonObject()
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        JsonObject()
                    }
                    callback.success("getSystemInfoAsync", JsonBuilder(jsonObject))
                }
            } else {
                // Same error format as getSystemInfo, prefixed with this method's own name.
                callback?.reportError(null, "getSystemInfoAsync fail: $message");
            }
        }
        return CrossResult.EMPTY
    }

    /**
     * Answers in the returned CrossResult with no callback; a null impl yields a null systemInfo,
     * which then passes through the same fallback to {}.
     */
    private fun getSystemInfoSync(): CrossResult {
        val systemInfo: SystemInfo? = tapSystemInfoImpl?.getSystemInfoSync();
        val jsonObject = try {
            val element: JsonElement = TapJson.json.toJsonTree(systemInfo)
            if (element is JsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        return JsonBuilder(jsonObject)
    }

    /**
     * Same serialize-and-fallback path as getSystemInfoSync, applied to the app base info.
     */
    private fun getAppBaseInfo(): CrossResult {
        val appBaseInfo: AppBaseInfo? = tapSystemInfoImpl?.getAppBaseInfo();
        val jsonObject = try {
            val element: JsonElement = TapJson.json.toJsonTree(appBaseInfo)
            if (element is JsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        return JsonBuilder(jsonObject)
    }

    /**
     * Device info follows the same path: a null or non-object result becomes {}.
     */
    private fun getDeviceInfo(): CrossResult {
        val deviceInfo: DeviceInfo? = tapSystemInfoImpl?.getDeviceInfo();
        val jsonObject = try {
            val element: JsonElement = TapJson.json.toJsonTree(deviceInfo)
            if (element is JsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        return JsonBuilder(jsonObject)
    }

    /**
     * Window info is returned directly in the CrossResult and is never sent through a callback.
     */
    private fun getWindowInfo(): CrossResult {
        val windowInfo: WindowInfo? = tapSystemInfoImpl?.getWindowInfo();
        val jsonObject = try {
            val element: JsonElement = TapJson.json.toJsonTree(windowInfo)
            if (element is JsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        return JsonBuilder(jsonObject)
    }

    /**
     * System setting info uses the same conversion; a serialization exception is logged and
     * answered with {}.
     */
    private fun getSystemSetting(): CrossResult {
        val systemSetting: SystemSetting? = tapSystemInfoImpl?.getSystemSetting();
        val jsonObject = try {
            val element: JsonElement = TapJson.json.toJsonTree(systemSetting)
            if (element is JsonObject) element.asJsonObject else JsonObject()
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            JsonObject()
        }
        return JsonBuilder(jsonObject)
    }

}
