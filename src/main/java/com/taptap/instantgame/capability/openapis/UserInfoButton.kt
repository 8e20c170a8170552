/*
 * Bridges script calls to a native user-info button drawn on the page's top layer. onCrossMethod
 * routes each call by method name onto a main-thread coroutine. "#SETDATA" builds the button on
 * its first call and patches or rebuilds it afterwards. withCredentials and lang are cached here
 * and handed to each new UserInfoButtonImpl. btn holds the live button; "destroy" clears it so the
 * next "#SETDATA" starts over.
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
import com.taptap.instantgame.capability.dependency.bean.UnknownErrorCode
import com.taptap.instantgame.capability.openapis.internal.bean.WxButtonStyle
import com.taptap.instantgame.capability.openapis.internal.widget.IUserInfoButton
import com.taptap.instantgame.capability.openapis.internal.widget.UserInfoButtonImpl
import com.taptap.instantgame.capability.openapis.internal.widget.UserInfoButtonView
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.lite.R
import kotlinx.coroutines.launch
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.JsonConverter
import unnamed.LayerType
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import unnamed.LayerView

class UserInfoButton : JsBoundObject() {
    /**
     * Every call's work runs in coroutines launched on this scope, so view changes happen on the
     * main thread.
     */
    private val mainScope = ThemisSdkUtils.createMainScope()
    /**
     * Cached from the latest create or update arguments and passed to each newly built button;
     * null when the argument was absent at creation.
     */
    private var withCredentials: Boolean? = null
    private var lang: String? = null

    /**
     * Returns CrossResult.Done without waiting for the launched block; method names not listed
     * below are ignored.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        Log.d(TAG, "onCrossMethod  ${param.method}, ${param.getElement()}")
        mainScope.launch {
            when (param.method) {
                "onTap" -> {
                    // Each result is serialized and wrapped in brackets as a one-element array. If
                    // serialization throws, the interpolated null makes the payload "[null]".
                    btn?.onTap({ result ->
                        Log.d(TAG, "onTap  result ${param.method}")
                        val json = try {
                            TapJson.json.toJson(result)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        param.parsedResult?.invokeCallback(
                            "[$json]"
                        )
                    }, { error ->
                        Log.d(TAG, "onTap  fail ${param.method}")
                        // The failure value is cast to Int and reported as an error number under
                        // "createUserInfoButton".
                        val errorInfo = ErrorInfo.generateErrorInfo(
                            "createUserInfoButton",
                            error as Int
                        )
                        val json = try {
                            TapJson.json.toJson(errorInfo)
                        } catch (e: Exception) {
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                        param.parsedResult?.invokeCallback(
                            "[$json]"
                        )
                    })
                }
                "#SETDATA" -> {
                    if (btn == null) {
                        createBtnWithArgs(param.getElement())
                    } else {
                        updateUIByArgs(param.getElement())
                    }
                }
                "offTap" -> {
                    btn?.offTap()
                }
                "hide" -> {
                    btn?.hide()
                }
                "show" -> {
                    btn?.show()
                }
                "destroy" -> {
                    // Clearing btn makes later offTap, hide and show calls no-ops and lets the
                    // next "#SETDATA" build a fresh button.
                    btn?.destroy()
                    btn = null
                }
            }
        }
        return CrossResult.Done
    }

    private var btn: IUserInfoButton? = null
    /**
     * A missing width or height becomes WRAP_CONTENT and a missing left or top becomes margin 0.
     * With a null layer the view is never attached.
     */
    private fun addViewOnParent(view: View, cq: LayerView?, style: WxButtonStyle) {
        val lp = ViewGroup.MarginLayoutParams(style.getRealWidth() ?: ViewGroup.LayoutParams.WRAP_CONTENT, style.getRealHeight() ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginStart(style.getRealLeft() ?: 0)
        lp.topMargin = style.getRealTop() ?: 0
        view.layoutParams = lp
        cq?.addView(view)
    }

    /**
     * Only logs the error number; nothing is sent back to the script.
     */
    private var errorCallback: ((Int) -> Unit) = { TapLogger.loge(TAG, "errorCallback invoke $it") }

    /**
     * Reads [key] from a JSON object argument; yields null when the argument is not an object
     * or the value cannot be converted.
     */
    private inline fun <reified T> JsonElement.getValue(key: String): T? =
        if (this is JsonObject) {
            runCatching { JsonConverter.fromJson(this.get(key), T::class.java) }.getOrNull()
        } else {
            null
        }

    /**
     * Rejects arguments without a parseable style by reporting INVALID_STYLE and leaving btn
     * unchanged. Otherwise a missing withCredentials or lang resets the cached value to null.
     */
    internal fun createBtnWithArgs(arg: JsonElement) {
        val type = arg.getTypeFromArg()
        val text = arg.getTextFromArg()
        val image = arg.getValue<String>("image")
        val style = arg.getValue<WxButtonStyle>("style")
        if (style == null) {
            errorCallback(UnknownErrorCode.INVALID_STYLE.errno)
            return
        }
        withCredentials = arg.getValue<Boolean>("withCredentials")
        lang = arg.getValue<String>("lang")
        val filePathResolver: (String?) -> String = {
            "file://" + (page.getToolbar().resolvePath(it.orEmpty()) ?: "")
        }
        TapLogger.logd(TAG, "createUserInfoButton newStyle: $style")
        btn = createUserInfoButton(
            context = page.getActivity(),
            type = type,
            text = text,
            image = image,
            style = style,
            filePath = filePathResolver
        )
    }

    /**
     * 根据style创建view
     */
    private fun createUserInfoButton(
        context: Context,
        type: String,
        text: String? = null,
        image: String? = null,
        style: WxButtonStyle,
        filePath: (String?) -> String
    ): IUserInfoButton {
        // Uses the cached withCredentials and lang, so createBtnWithArgs must set them before
        // calling this.
        val userInfoButtonView = UserInfoButtonView(context, type, style, filePath)
        userInfoButtonView.setContent(text, image)
        addViewOnParent(userInfoButtonView, page.dispatchEvent(LayerType.TOP_LAYER), style)
        return UserInfoButtonImpl(userInfoButtonView, page.getNavigation(), withCredentials, lang)
    }

    private fun JsonElement.getTypeFromArg(): String {
        // A missing or unknown type falls back to text. For example, "video" logs an error and
        // yields TYPE_TEXT.
        return (this.getValue<String>("type") ?: "")
            .let {
                if (it !in arrayOf(UserInfoButtonView.TYPE_TEXT, UserInfoButtonView.TYPE_IMAGE)) {
                    TapLogger.loge(TAG, "button type is invalid").run { UserInfoButtonView.TYPE_TEXT }
                } else it
            }
    }

    private fun JsonElement.getTextFromArg(): String {
        return this.getValue<String>("text")
            .let {
                // A null or empty text is replaced by the get_user_info string resource.
                if (it.isNullOrEmpty()) {
                    TapLogger.loge(TAG, "text is invalid").run { page.getActivity().getString(R.string.get_user_info) }
                } else it
            }
    }

    internal fun updateUIByArgs(arg: JsonElement) {
        // Fails with WX_INVALID_STATE unless btn is a UserInfoButtonImpl wrapping a
        // UserInfoButtonView.
        val view = (btn as? UserInfoButtonImpl)?.view as? UserInfoButtonView
        if (view == null) {
            errorCallback(CommonErrorNum.WX_INVALID_STATE.errno)
            return
        }
        var recreate = false
        // Rebuilds only for a valid type that differs from the current one; an invalid type is
        // ignored.
        arg.getValue<String>("type")?.let {
            if (it != view.type
                && it in arrayOf(UserInfoButtonView.TYPE_TEXT, UserInfoButtonView.TYPE_IMAGE)
            ) {
                recreate = true
            }
        }
        if (recreate) {
            // The rebuild reads the whole argument, so absent fields get creation defaults. If the
            // style is missing, btn stays oldBtn and the identity check keeps the live button from
            // being destroyed.
            val oldBtn = btn
            createBtnWithArgs(arg)
            if (btn !== oldBtn) {
                oldBtn?.destroy()
            }
            return
        }

        // Text and image are each applied only when present.
        arg.getValue<String>("text")?.let {
            view.setContent(buttonText = it)
        }

        arg.getValue<String>("image")?.let {
            view.setContent(imgKey = it)
        }

        // Updating both the cache and the live button keeps a later rebuild consistent with the
        // current value.
        arg.getValue<Boolean>("withCredentials")?.let {
            withCredentials = it
            (btn as? UserInfoButtonImpl)?.withCredentials = it
        }

        arg.getValue<String>("lang")?.let {
            lang = it
            (btn as? UserInfoButtonImpl)?.lang = it
        }

        val oldStyle = view.style
        val newStyle = arg.getValue<WxButtonStyle>("style")
        // If only non-layout parts of the style change, the new style is just assigned to the
        // view. Each dimension below is applied only when non-null, so a null width keeps the old
        // width instead of reverting to WRAP_CONTENT.
        if (newStyle != null && oldStyle != newStyle) {
            TapLogger.logd(TAG, "updateUIByArgs newStyle: $newStyle")
            view.style = newStyle
            if (oldStyle.isDifferentLayout(newStyle)) {
                TapLogger.logd(TAG, "updateUIByArgs newStyle: position")
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    newStyle.getRealLeft()?.let { setMarginStart(it) }
                    newStyle.getRealTop()?.let { topMargin = it }
                    newStyle.getRealWidth()?.let { width = it }
                    newStyle.getRealHeight()?.let { height = it }
                }
                // Needed so the mutated layout params take effect.
                view.requestLayout()
            }
        }
    }

    companion object {
        const val TAG = "UserInfoButton"
    }
}
