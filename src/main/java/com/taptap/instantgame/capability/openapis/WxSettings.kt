/*
 * Bridges script calls named "openSetting" and "getSetting" to native settings logic and also
 * offers a Kotlin getSetting with lambda callbacks. onCrossMethod dispatches by method name and
 * returns at once, while results reach the caller later through the request's CallbackDispatcher2.
 * getSetting paths ask AuthRequest for the game's scopes and turn each status into a boolean.
 * openSetting hands off to a lazily built WxSettingInternal and wraps its data as a JSON object.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.openapis.internal.bean.SettingReqResult
import com.taptap.instantgame.capability.openapis.internal.bean.SettingResult
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.internal.request.AuthRequest
import com.taptap.instantgame.capability.openapis.setting.WxSettingInternal
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import java.util.UUID

class WxSettings : JsBoundObject() {
    /**
     * Only the public getSetting uses this scope, launching its success, fail and complete lambdas
     * on it.
     */
    val scope: CoroutineScope = ThemisSdkUtils.createMainScope()
    /**
     * A null appId becomes an empty string, so the request is still sent.
     */
    private val instantGameId: String
        get() = page.appInfo.appId ?: ""

    private fun doGetSetting(element: JsonElement, handler: CallbackDispatcher2?): Job {
        return runAsync {
            // A non-object element, a conversion exception or a null result all leave
            // withSubscriptions false; {"withSubscriptions":true} gives true.
            val withSubscriptions = (element as? JsonObject)
                ?.let { jsonObj ->
                    runCatching { JsonConverter.fromJson(jsonObj.get("withSubscriptions"), Boolean::class.javaObjectType) }
                        .getOrNull()
                } ?: false

            AuthRequest.getSetting(
                instantGameId,
                withSubscriptions,
                object : TapTapCallback<SettingReqResult> {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    override fun onFail(error: ErrorInfo) {
                        handler?.reportError(error.errorNum, error.errorMsg)
                    }

                    override fun onSuccess(result: SettingReqResult) {
                        val authSetting = JsonObject()
                        // Status 1 maps to true and any other status to false, so scopes
                        // (a,1),(b,0) give {"authSetting":{"a":true,"b":false}}. A repeated scope
                        // name overwrites the earlier entry.
                        result.scopes.forEach { item ->
                            authSetting.addProperty(item.scope, item.status == 1)
                        }
                        val ob = JsonObject()
                        ob.add("authSetting", authSetting)
                        // Success also goes through reportError, with a null first argument, the
                        // getSetting message for error number 0, and the authSetting object as
                        // payload.
                        handler?.reportError(
                            null,
                            ErrorInfo.generateErrorMsgByErrNum("getSetting", 0),
                            JsonBuilder(ob)
                        )
                    }
                }
            )
        }
    }

    private fun doOpenSetting(element: JsonElement, handler: CallbackDispatcher2?) {
        val withSubscriptions = (element as? JsonObject)
                ?.let { jsonObj ->
                    runCatching { JsonConverter.fromJson(jsonObj.get("withSubscriptions"), Boolean::class.javaObjectType) }
                        .getOrNull()
                } ?: false

        // Each openSetting call gets a fresh random id.
        val id = UUID.randomUUID().toString()
        openSettingInternal.openSetting(id, withSubscriptions) { ok, errMsg, data ->
            if (ok) {
                // Non-object data, or a serialization exception (which is logged), becomes an
                // empty object, so the success payload is always a JSON object.
                val settingsJson = try {
                    val jsonElement = TapJson.json.toJsonTree(data)
                    if (jsonElement is JsonObject) jsonElement.asJsonObject else JsonObject()
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    JsonObject()
                }
                handler?.success("openSetting", JsonBuilder(settingsJson))
            } else {
                // A null errMsg yields "openSetting:failed: unknown error".
                handler?.reportError(
                    null,
                    "openSetting:failed: ${(errMsg ?: "unknown error")}"
                )
            }
        }
    }

    /**
     * Unlike the script path, the caller supplies the game id, and results come back as a
     * SettingResult map.
     */
    fun getSetting(
        instantGameId: String,
        withSubscriptions: Boolean = false,
        success: (SettingResult) -> Unit,
        fail: (Int, String) -> Unit,
        complete: () -> Unit
    ): Job {
        return runAsync {
            AuthRequest.getSetting(
                instantGameId,
                withSubscriptions,
                object : TapTapCallback<SettingReqResult> {
                    override fun onCancel() {
                        super.onCancel()
                    }

                    override fun onFail(error: ErrorInfo) {
                        // fail always runs before complete, inside the same launched block.
                        scope.launch {
                            fail.invoke(error.errorNum, error.errorMsg)
                            complete.invoke()
                        }
                    }

                    override fun onSuccess(result: SettingReqResult) {
                        // associate also keeps the last status for a repeated scope, e.g.
                        // (a,1),(a,0) gives a=false.
                        val map = result.scopes.associate {
                            it.scope to (it.status == 1)
                        }
                        scope.launch {
                            success.invoke(SettingResult(map.toMap()))
                            complete.invoke()
                        }
                    }
                })
        }
    }

    /**
     * Unknown method names fall through without any reply, and every call returns JsonBuilder(0)
     * before the async work finishes.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val handler = param.parsedResult
        when (param.method) {

            "openSetting" -> {
                doOpenSetting(
                    element = param.element,
                    handler = handler,
                )
            }

            "getSetting" -> {
                doGetSetting(
                    element = param.element,
                    handler = handler
                )
            }
        }
        return JsonBuilder(0)
    }

    /**
     * Lazy, so WxSettingInternal is created from page only on the first openSetting call.
     */
    private val openSettingInternal by lazy {
        WxSettingInternal(page)
    }
}
