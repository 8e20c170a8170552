/*
 * Fetches the user's info over HTTP and returns it as a Kotlin Result, also reporting it to an
 * optional callback. getUserInfo wraps getUserInfoInner in runCatching, so an exception becomes a
 * failed Result and an onFail call instead of propagating. getUserInfoInner builds the query from
 * the arguments that have values and targets pathUserInfo on the client picked by apiName. It then
 * suspends on the enqueued call, whose parser maps the JSON body to WxUserInfoResult.
 */
package com.taptap.instantgame.capability.openapis.internal.request

import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil
import com.taptap.instantgame.capability.err.toErrorInfo
import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger

internal object UserInfoRequest {
    /**
     * Requests the user info and reports the outcome to [callback], if one is given.
     */
    suspend fun getUserInfo(
        apiName: String?,
        withCredentials: Boolean?,
        lang: String?,
        grantScope: String?,
        callback: TapTapCallback<WxUserInfoResult>? = null
    ): Result<WxUserInfoResult> {
        // Exceptions from the client lookup, the query building and the enqueued call all end up
        // in result.
        val result = kotlin.runCatching {
            getUserInfoInner(
                apiName,
                withCredentials,
                lang,
                grantScope
            )
        }
        result.onSuccess { resultData ->
            callback?.onSuccess(resultData)
        }
        result.onFailure { throwable ->
            throwable.printStackTrace()
            TapLogger.loge("UserInfoRequest", Unit.toString())
            // The throwable is turned into error info tagged "getUserInfo" before it reaches the
            // callback.
            callback?.onFail(throwable.toErrorInfo("getUserInfo"))
        }
        return result
    }

    /**
     * Performs the GET request; only non-empty query values are sent.
     */
    suspend fun getUserInfoInner(
        apiName: String?,
        withCredentials: Boolean?,
        lang: String?,
        grantScope: String?
    ): WxUserInfoResult {
        // Insertion order is kept, so queries are added as withCredentials, lang, grantScope; for
        // example, withCredentials=false and lang="" send only withCredentials=false.
        val queryMap = LinkedHashMap<String, String>()
        // A false value is still sent as "false"; only null leaves the key out.
        if (withCredentials != null) {
            queryMap["withCredentials"] = withCredentials.toString()
        }
        if (!lang.isNullOrEmpty()) {
            queryMap["lang"] = lang
        }
        if (!grantScope.isNullOrEmpty()) {
            queryMap["grantScope"] = grantScope
        }
        val param = ClientHolder.INSTANCE.getApi(apiName, null).get(pathUserInfo)
        for ((key, value) in queryMap) {
            param.addQuery(key, value)
        }
        return TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<WxUserInfoResult> { jsonObject: JsonObject? ->
                if (jsonObject == null) {
                    null
                } else {
                    // A body that fails to deserialize is logged and yields null instead of
                    // throwing from the parser.
                    try {
                        TapJson.json.fromJson(jsonObject, WxUserInfoResult::class.java)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueue()
    }

    private const val PATH_USER_INFO: String = "/user/v1/info"

    // Full request path, resolved once against the environment's URI prefix
    val pathUserInfo: String by lazy { TapEnvUtil.INSTANCE.requestUriPrefix + PATH_USER_INFO }
}
