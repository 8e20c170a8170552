/*
 * Exposes mini-game lifecycle calls to JavaScript, dispatched by method name in onCrossMethod.
 * onShow/onHide requests register listeners on a lazily built WxLifecycleInternal, and
 * offShow/offHide clear them. The host's onShow/onHide overrides forward to that same object. The
 * two sync getters turn the page's enter or launch options into JSON through buildEnterOptions and
 * return it directly. The listener path instead returns unhandled and answers later through the
 * request's callback dispatcher.
 */
package com.taptap.instantgame.capability.openapis.lifecycle

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptions
import com.taptap.instantgame.capability.openapis.internal.bean.WxLaunchBean
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonArrayBuilder
import unnamed.JsonBuilder
import unnamed.HostBridge
import unnamed.RequestPayload

class WxLifecycle : JsBoundObject() {

    companion object {

        private const val TAG = "miniapp_lifecycle"

        private const val M_OFF_HIDE = "offHide"
        private const val M_OFF_SHOW = "offShow"
        private const val M_ON_HIDE = "onHide"
        private const val M_ON_SHOW = "onShow"
        private const val M_GET_LAUNCH_OPTION = "getLaunchOptionsSync"
        private const val M_GET_ENTER_OPTION = "getEnterOptionsSync"
    }

    private val gson = Gson()

    /**
     * Built on first use, so a host onShow/onHide arriving before any JS call still creates it.
     */
    private val lifecycleInternal: WxLifecycleInternal by lazy {
        WxLifecycleInternal()
    }

    /**
     * Both sync getters share this: the scene is always 1020, a null options object or null query
     * becomes an empty query map, and referrerInfo may stay null.
     */
    private fun buildEnterOptions(it: EnterOptions?): String {
        return gson.toJson(
            WxLaunchBean(
                1020,
                it?.query ?: mapOf(),
                referrerInfo = it?.referrerInfo
            )
        )
    }

    /**
     * The registered lambda reads enterOptions when it runs, not at registration, so each show
     * reports the options current at that moment. With a null handler the listener is still
     * registered but does nothing.
     */
    private fun doJSOnShow(params: JsonElement?, handler: CallbackDispatcher2?) {
        lifecycleInternal.registerOnShow {
            val options = page.enterOptionManager.enterOptions
            if (handler != null) {
                val array = JsonArrayBuilder()
                val builder = JsonBuilder(0)
                builder.putNumber(1020, "scene")
                val queryObject = JsonObject()
                HostBridge.resolveJsonDollar(queryObject, null)
                for ((key, value) in options.query ?: emptyMap()) {
                    // 以 $ 开头的值加上 $" 前缀
                    val escaped: String? =
                        if (value != null && value.isNotEmpty() && value[0] == '$') "\$\"" + value else value
                    // For example, "$id" is stored as $"$id, while null, empty and other values
                    // are stored as given.
                    queryObject.addProperty(key, escaped)
                }
                builder.json.add("query", queryObject)
                // referrerInfo goes through TapJson rather than the gson field. A null referrer,
                // one that serializes to a non-object, or any serialization error all yield an
                // empty object.
                val referrerObject: JsonObject = try {
                    val element = TapJson.getJson().toJsonTree(options.referrerInfo)
                    if (element is JsonObject) element.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                HostBridge.resolveJsonDollar(referrerObject, null)
                builder.json.add("referrerInfo", referrerObject)
                array.addElement(builder)
                // The payload is a one-element array holding {scene, query, referrerInfo}.
                handler.invokeCallbackWithData("0", array)
            }
        }
    }

    /**
     * The hide listener passes no data to JS.
     */
    private fun doJSOnHide(params: JsonElement?, handler: CallbackDispatcher2?) {
        lifecycleInternal.registerOnHide {
            handler?.invokeCallback(null)
        }
    }

    /**
     * params and handler are unused, so a caller cannot name one listener to remove.
     */
    private fun doJSOffShow(params: JsonElement?, handler: CallbackDispatcher2?) {
        lifecycleInternal.clearOnShow()
    }

    private fun doJSOffHide(params: JsonElement?, handler: CallbackDispatcher2?) {
        lifecycleInternal.clearOnHide()
    }

    /**
     * Returns the JSON string synchronously instead of through the handler.
     */
    private fun getEnterOptionsSync(params: JsonElement?, handler: CallbackDispatcher2?): CrossResult {
        return CrossResult.success(buildEnterOptions(page.enterOptionManager.enterOptions))
    }

    private fun getLaunchOptionsSync(params: JsonElement?, handler: CallbackDispatcher2?): CrossResult {
        return CrossResult.success(buildEnterOptions(page.enterOptionManager.launchOptions))
    }

    override fun onHide() {
        lifecycleInternal.onHide()
    }

    override fun onShow() {
        lifecycleInternal.onShow()
    }

    /**
     * Listener methods act and then return unhandled, and their data reaches JS later through the
     * callback. Only the two getters return a result here, and unknown names are also unhandled.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        return when (param.method) {
            M_ON_SHOW -> {
                doJSOnShow(param.element, param.parsedResult)
                CrossResult.unhandled
            }

            M_ON_HIDE -> {
                doJSOnHide(param.element, param.parsedResult)
                CrossResult.unhandled
            }

            M_OFF_SHOW -> {
                doJSOffShow(param.element, param.parsedResult)
                CrossResult.unhandled
            }

            M_OFF_HIDE -> {
                doJSOffHide(param.element, param.parsedResult)
                CrossResult.unhandled
            }

            M_GET_ENTER_OPTION -> {
                getEnterOptionsSync(param.element, param.parsedResult)
            }

            M_GET_LAUNCH_OPTION -> {
                getLaunchOptionsSync(param.element, param.parsedResult)
            }

            else -> {
                CrossResult.unhandled
            }
        }
    }
}
