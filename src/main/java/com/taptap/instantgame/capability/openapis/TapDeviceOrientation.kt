/*
 * Exposes device orientation to scripts: switching between landscape and non-landscape, and
 * registering or clearing a listener that forwards orientation changes back to the script. A
 * DeviceOrientationHelper, created from the host activity in onInitCrossObject, does the work and
 * holds the listener. Until that call, every request is skipped because the helper is still null.
 * onCrossMethod always returns CrossResult.Empty, so results reach the script only through the
 * handler.
 */
package com.taptap.instantgame.capability.openapis

import android.content.res.Configuration

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.openapis.deviceorientation.DeviceOrientationHelper
import com.taptap.instantgame.capability.utils.success

import unnamed.AppLog
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.GameHost
import unnamed.JsonConverter as GsonConverter
import unnamed.JsBoundObject
import unnamed.JsonArrayBuilder
import unnamed.JsonBuilder
import unnamed.RequestPayload

class TapDeviceOrientation : JsBoundObject() {

    /**
     * Stays null until onInitCrossObject runs. Each call guards on it with ?., so early requests
     * do nothing and get no callback.
     */
    private var deviceOrientationHelper: DeviceOrientationHelper? = null

    private fun clearOrientationListener() {
        deviceOrientationHelper?.setOrientationChangeListener(null)
    }

    private fun setDeviceOrientation(params: JsonElement?, handler: CallbackDispatcher2?) {
        // A non-object payload, a missing "value" key, or a value Gson cannot read as a String all
        // yield null.
        val orientation = if (params is JsonObject) {
            runCatching {
                GsonConverter.fromJson(params.get("value"), String::class.java)
            }.getOrNull()
        } else {
            null
        }
        AppLog.logger.i(TAG, "setDeviceOrientation $orientation")
        // Only the exact string "landscape" selects landscape. For example, "Landscape",
        // "portrait" and null all pass false.
        val isLandscape = orientation == "landscape"
        deviceOrientationHelper?.setDeviceOrientation(isLandscape) { successed, error ->
            if (successed) {
                handler?.success(METHOD_SET_DEVICE_ORIENTATION)
            } else {
                handler?.reportError(null, "$METHOD_SET_DEVICE_ORIENTATION failed: $error")
            }
        }
    }

    private fun setOrientationListener(handler: CallbackDispatcher2?) {
        // Setting a new listener replaces the previous one. Each change calls back
        // "0.onOrientationChange" with a one-element array holding {"value": orientation}.
        deviceOrientationHelper?.setOrientationChangeListener { orientation ->
            handler?.invokeCallbackWithData(
                "0.onOrientationChange",
                JsonArrayBuilder().apply {
                    addElement(
                        JsonBuilder().apply { putString("value", orientation) }
                    )
                }
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Null configurations are not forwarded to the helper.
        if (newConfig != null) deviceOrientationHelper?.onConfigurationChanged(newConfig)
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        AppLog.logger.i(TAG, "onCrossMethod start ${param.method}")
        when (param.method) {
            METHOD_SET_DEVICE_ORIENTATION -> setDeviceOrientation(
                param.element,
                handler
            )

            METHOD_SET_DEVICE_ORIENTATION_CHANGE_LISTENER -> setOrientationListener(
                handler
            )

            METHOD_CLEAR_DEVICE_ORIENTATION_CHANGE_LISTENER -> clearOrientationListener()
        }
        return CrossResult.Empty
    }

    override fun onInitCrossObject(page: GameHost) {
        super.onInitCrossObject(page)
        // A repeated initialization builds a new helper, and any listener set on the old one is
        // lost.
        deviceOrientationHelper = DeviceOrientationHelper(page.activity)
    }

    private companion object {
        private const val TAG = "TapDeviceOrientation"
        private const val METHOD_SET_DEVICE_ORIENTATION = "setDeviceOrientation"
        private const val METHOD_SET_DEVICE_ORIENTATION_CHANGE_LISTENER =
            "setOrientationChangeListener"
        private const val METHOD_CLEAR_DEVICE_ORIENTATION_CHANGE_LISTENER =
            "clearOrientationChangeListener"
    }
}
