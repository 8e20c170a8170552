/*
 * Sends the instant-game auth requests to the server: login, session check and delete, settings
 * fetch, and privacy and scope updates. Each is a suspend call that follows the same path. It gets
 * request params from ClientHolder's API for the client, attaches a JSON body or query, and wraps
 * them in a TapHttpCall with a Gson-based parser and default retry using that request's backoff
 * handler. It then awaits enqueue(). Errors raised while building or running the request are
 * caught by runCatching, returned in the Result, and passed to a callback where one is given.
 */
package com.taptap.instantgame.capability.openapis.internal.request

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.capability.err.toErrorInfo
import com.taptap.instantgame.capability.openapis.internal.bean.LoginResponseBean
import com.taptap.instantgame.capability.openapis.internal.bean.SettingReqResult
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import org.json.JSONObject

internal object AuthRequest {
    /**
     * Log tag used by every failure handler below.
     */
    const val TAG = "AuthRequest"

    /**
     * Unlike the login and setting paths, this path and the three paths after it are passed to
     * postJson as written, without requestUriPrefix. This one alone has no leading slash.
     */
    private const val PATH_CHECK_SESSION = "auth/v1/check-session"

    private const val PATH_DELETE_SESSION = "/auth/v1/delete-session"

    private const val PATH_LOGIN = "/auth/v1/login"

    private const val PATH_SETTING = "/auth/v1/setting"

    private const val PATH_UPDATE_PRIVACY = "/auth/v1/update-privacy-status"

    private const val PATH_UPDATE_SCOPE = "/auth/v1/update-scope"

    /**
     * Built on first read, so TapEnvUtil.INSTANCE.requestUriPrefix is read only once. A later change to the
     * prefix is never seen by login.
     */
    private val pathLogin by lazy {
        TapEnvUtil.INSTANCE.requestUriPrefix + PATH_LOGIN
    }

    /**
     * Same lazy join as pathLogin, prefix plus "/auth/v1/setting". Used only by getSetting.
     */
    private val pathSetting by lazy {
        TapEnvUtil.INSTANCE.requestUriPrefix + PATH_SETTING
    }

    /**
     * The only request that passes a channelId to getApi. The body is an empty JSON object. The
     * callback is required and gets either the parsed LoginResponseBean or error info labelled
     * "login".
     */
    suspend fun login(
        clientId: String,
        channelId: Long,
        callback: TapTapCallback<LoginResponseBean>
    ): Result<LoginResponseBean> {
        return runCatching {
            val param = ClientHolder.INSTANCE.getApi(clientId, channelId).postJson(pathLogin)
            param.addBody(JSONObject())
            TapHttpCall<LoginResponseBean>(
                param,
                TapHttpParser.SdkDefaultParser<LoginResponseBean> { json ->
                    if (json == null) {
                        // A missing body maps to null instead of being handed to Gson.
                        null
                    } else {
                        // A body Gson cannot map is logged under "TapJson" and turned into null,
                        // so parse errors never leave the parser as exceptions.
                        try {
                            TapJson.json.fromJson(json, LoginResponseBean::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            // onSuccess runs outside runCatching, so an exception thrown by the callback reaches
            // the caller instead of becoming a failed Result.
            callback.onSuccess(it)
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
            // The method name is passed as the label so the error info can tell which request
            // failed.
            callback.onFail(it.toErrorInfo("login"))
        }
    }

    /**
     * Same flow as login but with a null channel for getApi. The response is kept as a raw Gson
     * JsonObject rather than a typed bean.
     */
    suspend fun checkSession(
        clientId: String,
        callback: TapTapCallback<JsonObject>
    ): Result<JsonObject> {
        return runCatching {
            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson(PATH_CHECK_SESSION)
            param.addBody(JSONObject())
            TapHttpCall<JsonObject>(
                param,
                TapHttpParser.SdkDefaultParser<JsonObject> { json ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, JsonObject::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            callback.onSuccess(it)
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
            callback.onFail(it.toErrorInfo("checkSession"))
        }
    }

    /**
     * The callback is optional and only ever told of success. A failure is logged and seen only
     * through the returned Result.
     */
    suspend fun deleteSession(
        clientId: String,
        callback: TapTapCallback<JsonObject>? = null
    ): Result<JsonObject> {
        return runCatching {
            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson(PATH_DELETE_SESSION)
            param.addBody(JSONObject())
            TapHttpCall<JsonObject>(
                param,
                TapHttpParser.SdkDefaultParser<JsonObject> { json ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, JsonObject::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            callback?.onSuccess(it)
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
        }
    }

    /**
     * A GET request with no body. Unlike the POST calls, parameters go into the query string.
     */
    suspend fun getSetting(
        clientId: String,
        withSubscriptions: Boolean = false,
        callback: TapTapCallback<SettingReqResult>?
    ): Result<SettingReqResult> {
        return runCatching {
            // The Boolean is sent as the text "true" or "false". With the default, the server gets
            // withSubscriptions=false.
            val queryMap = mapOf("withSubscriptions" to withSubscriptions.toString())
            val param = ClientHolder.INSTANCE.getApi(clientId, null).get(pathSetting)
            // Each map entry becomes one addQuery call on the same params.
            queryMap.forEach { (key, value) -> param.addQuery(key, value) }
            TapHttpCall<SettingReqResult>(
                param,
                TapHttpParser.SdkDefaultParser<SettingReqResult> { json ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, SettingReqResult::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            callback?.onSuccess(it)
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
            callback?.onFail(it.toErrorInfo("getSetting"))
        }
    }

    /**
     * 更新隐私授权信息
     */
    suspend fun updatePrivacy(
        clientId: String,
        id: Int,
        authorized: Boolean
    ): Result<SettingReqResult> {
        // Takes no callback, so the caller learns the outcome only from the returned Result. For
        // id 5 and authorized true, the body is {"id":5,"authorized":true}.
        return runCatching {
            val params = JSONObject().apply {
                put("id", id)
                put("authorized", authorized)
            }
            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson(PATH_UPDATE_PRIVACY)
            param.addBody(params)
            TapHttpCall<SettingReqResult>(
                param,
                TapHttpParser.SdkDefaultParser<SettingReqResult> { json ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            // The reply is read as SettingReqResult, the same type getSetting
                            // returns.
                            TapJson.json.fromJson(json, SettingReqResult::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
        }
    }

    /**
     * 更新scope信息
     */
    suspend fun updateScope(
        clientId: String,
        scope: String,
        status: Int,
        privacyId: Int,
        callback: TapTapCallback<SettingReqResult>? = null
    ): Result<SettingReqResult> {
        // For scope "x", privacyId 3 and status 1, the body is
        // {"scope":"x","privacy_id":3,"status":1}. The privacy id goes under the snake-case key
        // privacy_id, while the method parameter is privacyId.
        return runCatching {
            val params = JSONObject().apply {
                put("scope", scope)
                put("privacy_id", privacyId)
                put("status", status)
            }
            val param = ClientHolder.INSTANCE.getApi(clientId, null).postJson(PATH_UPDATE_SCOPE)
            param.addBody(params)
            TapHttpCall<SettingReqResult>(
                param,
                TapHttpParser.SdkDefaultParser<SettingReqResult> { json ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, SettingReqResult::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }.onSuccess {
            // Both the callback and the returned Result receive the same parsed SettingReqResult.
            callback?.onSuccess(it)
        }.onFailure {
            it.printStackTrace()
            TapLogger.loge(TAG, Unit.toString())
            // The error info is labelled "authorize" rather than the method name, so failures here
            // show under that label.
            callback?.onFail(it.toErrorInfo("authorize"))
        }
    }
}
