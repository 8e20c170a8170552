/*
 * Serves user-information requests from the JS side and builds native user-info buttons.
 * onCrossMethod routes "getUserInfo" to doGetUserInfo. That method reads the stored scope status,
 * stops on unauthorized or denied states, and otherwise parses the optional withCredentials and
 * lang fields. It then calls UserInfoRequest.getUserInfo and answers through the handler's
 * reportError. createUserInfoButton creates a UserInfoButtonView, attaches it to the parent using
 * layout params taken from the style, and wraps it in UserInfoButtonImpl. The public getUserInfo
 * skips the scope check and runs the caller's callbacks on the class's own scope.
 */
package com.taptap.instantgame.capability.openapis

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.bean.ErrorInfo
import com.taptap.instantgame.capability.openapis.internal.bean.WxButtonStyle
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.openapis.internal.bean.WxUserInfoResult
import com.taptap.instantgame.capability.openapis.internal.callback.TapTapCallback
import com.taptap.instantgame.capability.openapis.internal.request.UserInfoRequest
import com.taptap.instantgame.capability.openapis.internal.widget.IUserInfoButton
import com.taptap.instantgame.capability.openapis.internal.widget.UserInfoButtonImpl
import com.taptap.instantgame.capability.openapis.internal.widget.UserInfoButtonView
import com.taptap.instantgame.net.extentions.runAsync
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResultFactory
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.JsonConverter
import unnamed.RequestPayload
import unnamed.scopeInfoCoroutine
import unnamed.ThemisSdkUtils

/**
 * Wx Api 用户信息相关的方法，并且实现[IUserInfoButton]创建方法
 */
class WxUserInformation : JsBoundObject() {

    companion object {
        /**
         * Used as the log tag in onCrossMethod.
         */
        const val TAG = "WxUserInformation"
    }

    /**
     * 使用一个独立的scope
     */
    val scope = ThemisSdkUtils.createMainScope()

    /**
     * js方法[getUserInfo]回调
     */
    private fun doGetUserInfo(data: JsonElement?, handler: CallbackDispatcher2?) =
        runAsync {
            // 检查scope是否已经通过
            val scopeName = WxScopeItem.USER_INFO.str
            // The scope record is read on the IO dispatcher, and its result is back in the
            // runAsync body before the status is checked.
            val queryScope: ScopeDbInfo? = withContext(Dispatchers.IO) {
                scopeInfoCoroutine(scopeName)
            }

            val queryStatus = queryScope?.status
            // A missing record or status 0 counts as not yet authorized, and status 2 counts as
            // denied. Any other status value goes on to the request.
            if (queryStatus == null || queryStatus == 0) {
                // 用户未授权
                ErrorInfo.generateErrorInfo(
                    "getUserInfo",
                    CommonErrorNum.SCOPE_UNAUTHORIZED.errno
                ).let {
                    handler?.reportError(it.errorNum, it.errorMsg)
                }
                // Returns only from the runAsync lambda, so no request is sent and the handler
                // gets just the error.
                return@runAsync
            } else if (queryStatus == 2) {
                // 拒绝授权了
                ErrorInfo.generateErrorInfo(
                    "getUserInfo",
                    CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED.errno
                ).let {
                    handler?.reportError(it.errorNum, it.errorMsg)
                }
                return@runAsync
            }

            // 实际方法执行的地方
            val withCredentials = if (data is JsonObject) {
                runCatching {
                    // javaObjectType asks for the boxed Boolean. runCatching turns any exception
                    // from a bad value into null, so the option is sent as unset and the call does
                    // not fail.
                    JsonConverter.fromJson(data.get("withCredentials"), Boolean::class.javaObjectType)
                }.getOrNull()
            } else {
                // When data is null or not a JSON object, neither option is parsed and both are
                // passed as null.
                null
            }
            val lang = if (data is JsonObject) {
                runCatching {
                    JsonConverter.fromJson(data.get("lang"), String::class.java)
                }.getOrNull()
            } else {
                null
            }
            UserInfoRequest.getUserInfo(getInstantGameId(),
                withCredentials,
                lang,
                null,
                object : TapTapCallback<WxUserInfoResult> {
                    override fun onFail(error: ErrorInfo) {
                        // 错误码处理
                        handler?.reportError(
                            error.errorNum,
                            error.errorMsg
                        )
                    }

                    override fun onSuccess(result: WxUserInfoResult) {
                        // If serialization throws or the tree is not an object, an empty
                        // JsonObject is used. Success is still reported, but with no fields.
                        val jsonResult = try {
                            val element = TapJson.json.toJsonTree(result)
                            if (element is JsonObject) element.asJsonObject else JsonObject()
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            JsonObject()
                        }
                        val output = JsonBuilder(jsonResult)

                        // Success also goes through reportError: the error number is null, the
                        // message is built for errno 0, and the result is the payload.
                        handler?.reportError(
                            null,
                            ErrorInfo.generateErrorMsgByErrNum("getUserInfo", 0),
                            output
                        )
                    }
                })
        }

    internal fun getInstantGameId(): String {
        // Falls back to an empty string when appId is null.
        return page.appInfo.appId ?: ""
    }

    /**
     * The view gets its content and is added to the parent before it is wrapped. The returned
     * handle therefore points at a view that is already in the layout.
     */
    fun createUserInfoButton(
        instantGameId: String,
        context: Context,
        parent: ViewGroup,
        type: String,
        content: String? = null,
        contentType: String? = null,
        style: WxButtonStyle,
        withCredentials: Boolean? = null,
        lang: String? = null
    ): IUserInfoButton {
        // 创建按钮View对象
        return UserInfoButtonView(
            context,
            type,
            style,
            { "file://" },
            null
        )
            .also { it.setContent(content, contentType) }
            .also { addViewOnParent(it, parent, style) }
            .let { UserInfoButtonImpl(it, page.navigation, withCredentials, lang) }
    }

    /**
     * Width and height fall back to WRAP_CONTENT, and left and top fall back to 0. For example,
     * width 200 and left 10 give a view 200 wide, placed 10 from the start edge. If the parent is
     * not a ViewGroup, nothing is added.
     */
    private fun addViewOnParent(
        targetViewToAdd: View,
        parent: View,
        style: WxButtonStyle
    ) {
        // 按width、height对View设置LayoutParams属性
        val viewParams = ViewGroup.MarginLayoutParams(
            style.getRealWidth() ?: ViewGroup.LayoutParams.WRAP_CONTENT,
            style.getRealHeight() ?: ViewGroup.LayoutParams.WRAP_CONTENT,
        ).also {
            it.marginStart = style.getRealLeft() ?: 0
            it.topMargin = style.getRealTop() ?: 0
        }
        (parent as? ViewGroup)?.addView(targetViewToAdd, viewParams)

    }

    /**
     * Has no scope-status check, unlike doGetUserInfo. complete runs after either success or fail,
     * always on the class's scope.
     */
    fun getUserInfo(
        instantGameId: String,
        withCredentials: Boolean? = null,
        lang: String? = null,
        success: (WxUserInfoResult) -> Unit,
        fail: (Int, String) -> Unit,
        complete: () -> Unit
    ) = runAsync {
        UserInfoRequest.getUserInfo(
            instantGameId,
            withCredentials,
            lang,
            null,
            object : TapTapCallback<WxUserInfoResult> {
                override fun onFail(error: ErrorInfo) {
                    scope.launch {
                        // The ErrorInfo from the request is not passed on; callers always get code
                        // 22 and a fixed message.
                        fail.invoke(22, "getUserInfo:error")
                        complete.invoke()
                    }
                }

                override fun onSuccess(result: WxUserInfoResult) {
                    scope.launch {
                        success.invoke(result)
                        complete.invoke()
                    }
                }
            }
        )
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        Log.d(TAG, "onCrossMethod")
        // Only "getUserInfo" is dispatched, and every other method name does nothing.
        when (param.method) {
            "getUserInfo" -> {
                doGetUserInfo(param.element, param.parsedResult)
            }
        }
        // SUCCESS only confirms the dispatch. The real outcome comes later, asynchronously,
        // through the handler.
        return CrossResultFactory.SUCCESS
    }
}
