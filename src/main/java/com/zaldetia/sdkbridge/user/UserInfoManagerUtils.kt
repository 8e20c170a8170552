/*
 * Fetches a game's user info over HTTP. The suspend overload builds a GET request from optional
 * query values and parses the JSON body into WxUserInfoResult. The callback overload runs on the
 * game client coroutine scope. It first checks the user-info permission, then calls the suspend
 * overload and reports the outcome to IGetUserInfoCallback.
 */
package com.zaldetia.sdkbridge.user

import android.content.Context
import com.google.gson.JsonObject
import com.zaldetia.sdkbridge.base.BaseCrossBridge
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult
import com.taptap.instantgame.capability.openapis.internal.request.UserInfoRequest
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.TapInstantGameNetApiKt
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import kotlinx.coroutines.launch
import unnamed.HostBridge

internal class UserInfoManagerUtils {
    companion object {

        /**
         * 获取用户信息
         */
        suspend fun getUserInfoInner(
            appId: String?,
            withCredentials: Boolean?,
            lang: String?,
            grantScope: String?
        ): WxUserInfoResult? {
            // LinkedHashMap keeps queries in the order withCredentials, lang, grantScope. Null or
            // empty values are left out. For example, withCredentials=false with lang="" sends
            // only withCredentials=false.
            val queries = LinkedHashMap<String, String>()
            if (withCredentials != null) {
                queries["withCredentials"] = withCredentials.toString()
            }
            if (!lang.isNullOrEmpty()) {
                queries["lang"] = lang
            }
            if (!grantScope.isNullOrEmpty()) {
                queries["grantScope"] = grantScope
            }
            // appId may be null when this overload is called directly.
            val param = ClientHolder.INSTANCE.getApi(appId, null).get(UserInfoRequest.pathUserInfo)
            for ((key, value) in queries) {
                param.addQuery(key, value)
            }
            // The parser turns a null body, or one that fails to convert, into a null result
            // instead of throwing. Retries use the request's own backoffHandler.
            val call = TapHttpCall(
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
                TapHttpRetry.SdkDefault(param.backoffHandler),
            )
            return call.enqueue()
        }

        /**
         * Returns at once. The callback fires later from the launched coroutine.
         */
        fun getUserInfoInner(
            baseCross: BaseCrossBridge,
            withCredentials: Boolean?,
            lang: String?,
            getUserInfoCallback: IGetUserInfoCallback
        ) {
            val scope = TapInstantGameNetApiKt.getGameClientScope()
            scope.launch {
                try {
                    // Both context and navigation come from the page held by crossObjectMgr.
                    val context: Context = baseCross.crossObjectMgr.page.context
                    val gameInfo = baseCross.crossObjectMgr.page.navigation
                    val gameInfoUri = GameInfoWrapperV2(gameInfo)
                    // 检查授权状态
                    val isUserInfoAuthorized =
                        HostBridge.checkPermission(context, gameInfoUri, WxScopeItem.USER_INFO.str)

                    // On any result other than OK this reports onError and returns.
                    if (isUserInfoAuthorized != CommonErrorNum.OK) {
                        getUserInfoCallback.onError()
                        return@launch
                    }
                    // The game info is read a second time here. It is not reused from above.
                    val appId = baseCross.crossObjectMgr.page.navigation.appId
                    // grantScope is always the user-info scope string, and a null appId is sent as
                    // "".
                    val result = getUserInfoInner(
                        appId ?: "",
                        withCredentials,
                        lang,
                        WxScopeItem.USER_INFO.str
                    )
                    // The result may be null when parsing failed. It is still reported through
                    // onSuccess.
                    getUserInfoCallback.onSuccess(result)
                } catch (t: Throwable) {
                    // Any throwable reaches this catch, whether from the permission check, the
                    // request, or onSuccess itself. The cause is dropped, so a throwing onSuccess
                    // is followed by onError.
                    getUserInfoCallback.onError()
                }
            }
        }
    }
}
