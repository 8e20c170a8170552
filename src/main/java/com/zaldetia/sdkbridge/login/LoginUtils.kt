/*
 * Fetches the signed-in user's profile from the user-info endpoint for a game page and delivers it
 * through callbacks. The suspend getUserInfoInner builds the query and awaits one HTTP call whose
 * parser turns the JSON body into a WxUserInfoResult, or null when the body is absent or cannot be
 * parsed. loginUserInfo sends a request to the same path and parses it as LoginUserInfoResult. The
 * callback overload of getUserInfoInner checks the user-info scope before calling the suspend
 * variant. Both callback entry points run on the game client coroutine scope and turn thrown
 * errors into onError.
 */
package com.zaldetia.sdkbridge.login

import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.TapOpenSDKEnvironment
import com.zaldetia.sdkbridge.base.BaseCrossBridge
import com.zaldetia.sdkbridge.base.ErrorResult
import com.zaldetia.sdkbridge.user.IGetUserInfoCallback
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.NetworkErrorCode
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.TapInstantGameNetApiKt
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.launch
import unnamed.HostBridge

class LoginUtils {
    companion object {
        /**
         * Both requests use this path, so changing it moves the login and user-info lookups
         * together.
         */
        val PATH_USER_INFO = "/user/v1/tapsdk-encrypted-user"

        suspend fun getUserInfoInner(
            appId: String,
            withCredentials: Boolean?,
            lang: String?,
            grantScope: String?,
        ): WxUserInfoResult? {
            // Only supplied options become query parameters; for example withCredentials=false,
            // lang="en", grantScope=null yields withCredentials=false and lang=en, and an empty
            // lang is dropped just like null.
            val paramValue = mutableMapOf<String, String>().apply {
                if (withCredentials != null) {
                    put("withCredentials", withCredentials.toString())
                }
                if (!lang.isNullOrEmpty()) {
                    put("lang", lang)
                }
                if (!grantScope.isNullOrEmpty()) {
                    put("grantScope", grantScope)
                }
            }
            val param = ClientHolder.INSTANCE.getApi(appId, null).get(PATH_USER_INFO)
            for ((key, value) in paramValue) {
                param.addQuery(key, value)
            }
            // The awaited result is returned directly; the retry policy is built from this
            // request's own backoff handler.
            return TapHttpCall(
                param,
                TapHttpParser.SdkDefaultParser<WxUserInfoResult> { json: JsonObject? ->
                    if (json == null) {
                        null
                    } else {
                        try {
                            TapJson.json.fromJson(json, WxUserInfoResult::class.java)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                },
                TapHttpRetry.SdkDefault(param.backoffHandler)
            ).enqueue()
        }

        /**
         * Sends no request and does nothing when the callback is null, since there is nowhere to
         * report the result.
         */
        fun loginUserInfo(callback: LoginManager.ILoginUserInfoCallback?) {
            if (callback == null) return
            val host = TapOpenSDKEnvironment.INSTANCE.page
            val appId = host?.navigation?.appId

            // A missing page, navigation or appId is reported as an invalid-parameter error before
            // any coroutine starts.
            if (appId.isNullOrEmpty()) {
                callback.onError(
                    ErrorResult(
                        CommonErrorNum.WX_INVALID_REQUEST_PARAMETER.errno.toLong(),
                        "page || appid is null",
                        CommonErrorNum.WX_INVALID_REQUEST_PARAMETER.errno.toLong()
                    )
                )
                return
            }

            TapInstantGameNetApiKt.getGameClientScope().launch {
                runCatching {
                    // The appId is read again inside the coroutine and falls back to an empty
                    // string if the page is gone by then.
                    val appId1: String = TapOpenSDKEnvironment.INSTANCE.page?.navigation?.appId ?: ""
                    val param = ClientHolder.INSTANCE.getApi(appId1, null).get(PATH_USER_INFO)
                    val resultValue = TapHttpCall(
                        param,
                        TapHttpParser.SdkDefaultParser<LoginUserInfoResult> { json: JsonObject? ->
                            if (json == null) {
                                null
                            } else {
                                try {
                                    TapJson.json.fromJson(json, LoginUserInfoResult::class.java)
                                } catch (e: Exception) {
                                    TapLogger.loge("TapJson", throwable = e)
                                    null
                                }
                            }
                        },
                        TapHttpRetry.SdkDefault(param.backoffHandler)
                    )
                    // Any exception from building or running the call reaches onFailure and is
                    // reported as an unknown network error carrying its message.
                    resultValue.enqueue()
                }.fold(onSuccess = {
                    callback.onSuccess(it)
                }, onFailure = {
                    callback.onError(
                        ErrorResult(
                            NetworkErrorCode.UNKNOWN_NETWORK_REQUEST_ERROR.errno.toLong(),
                            it.message,
                            NetworkErrorCode.UNKNOWN_NETWORK_REQUEST_ERROR.errno.toLong()
                        )
                    )
                })
            }
        }

        /**
         * Callback form: checks that the host granted the user-info scope, then awaits the suspend
         * overload and passes its possibly null result to onSuccess.
         */
        fun getUserInfoInner(
            baseCross: BaseCrossBridge,
            withCredentials: Boolean?,
            lang: String?,
            getUserInfoCallback: IGetUserInfoCallback
        ) {
            // Because onSuccess runs inside runCatching, an exception thrown by onSuccess itself
            // also ends in onError.
            TapInstantGameNetApiKt.getGameClientScope().launch {
                runCatching {
                    val context = baseCross.crossObjectMgr.page.context
                    val grantScope = WxScopeItem.USER_INFO.str
                    // The user info is only requested once the user-info scope is granted
                    val grantResult: CommonErrorNum = HostBridge.checkPermission(context, GameInfoWrapperV2(baseCross.crossObjectMgr.page.navigation), grantScope)
                    // Any other result is reported through onError.
                    if (grantResult == CommonErrorNum.OK) {
                        val appId = baseCross.crossObjectMgr.page.navigation.appId
                        // A null appId is sent as an empty string, and the granted scope is also
                        // sent as the grantScope query parameter.
                        val userValue = getUserInfoInner(appId ?: "", withCredentials, lang, grantScope)
                        getUserInfoCallback.onSuccess(userValue)
                    } else {
                        getUserInfoCallback.onError()
                    }
                }.fold(onSuccess = {
                }, onFailure = {
                    getUserInfoCallback.onError()
                })
            }
        }
    }
}
