/*
 * Serves the share-related JS calls that onCrossMethod routes by method name. onShareMessage
 * stores the JS callback in onShareHandler and registers this object as the launch session's
 * share-complete listener. When a share finishes, onShareComplete reports the channel and outcome
 * to that stored callback. offShareMessage clears both the listener and the handler, so later
 * completions send nothing. showShareboard opens the share dialog on the main scope, and
 * setShareboardHidden toggles the session's shareboard visibility.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.share.tofriend.ShareToFriendDialog
import unnamed.AuthPageStyle
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.RequestPayload
import unnamed.JsonConverter as SafeJsonParser
import unnamed.ShareBean
import unnamed.ShareCompleteListener
import unnamed.ThemisSdkUtils
import kotlinx.coroutines.launch

class TapShare : JsBoundObject(), ShareCompleteListener {
    /** 分享消息完成回调 */
    private var onShareHandler: CallbackDispatcher2? = null

    /**
     * Ignores both data and callback and sends no reply; after this, onShareComplete returns early
     * because onShareHandler is null.
     */
    private fun doOffShareMessage(data: JsonElement, callback: CallbackDispatcher2?) {
        (page.launchSession as AuthPageStyle).shareCompleteListener = null
        onShareHandler = null
    }

    private fun doOnShareMessage(data: JsonElement, callback: CallbackDispatcher2?) {
        // Replaces any earlier handler, so only the most recent onShareMessage callback receives
        // completion results.
        onShareHandler = callback
        (page.launchSession as AuthPageStyle).shareCompleteListener = this
    }

    /**
     * 设置是否隐藏分享按钮
     */
    private fun doSetShareboardHidden(data: JsonElement, callback: CallbackDispatcher2?) {
        // Non-object data, or a value that fails to parse inside runCatching, gives null; a null
        // hidden leaves visibility untouched.
        val hidden = if (data is JsonObject) {
            runCatching {
                SafeJsonParser.fromJson(data.get("hidden"), Boolean::class.javaObjectType)
            }.getOrNull()
        } else {
            null
        }
        hidden?.apply {
            // Visibility is the inverse of the flag: hidden = true sets shareboardVisible to
            // false.
            val show = !this
            (page.launchSession as AuthPageStyle).shareboardVisible = show
        }
        // The ok message is sent whether or not a hidden value was actually applied.
        if (callback != null) {
            callback.reportError(null, "setShareboardHidden:ok")
        }
    }

    /**
     * 打开分享面板
     */
    private fun doShowShareboard(data: JsonElement, callback: CallbackDispatcher2?) {
        val templateId = if (data is JsonObject) {
            runCatching {
                SafeJsonParser.fromJson(data.get("templateId"), String::class.java)
            }.getOrNull()
        } else {
            null
        }
        val sceneParam = if (data is JsonObject) {
            runCatching {
                SafeJsonParser.fromJson(data.get("sceneParam"), String::class.java)
            }.getOrNull()
        } else {
            null
        }
        // A null or "" templateId opens no dialog and reports "showShareboard:fail"; sceneParam
        // may still be null.
        if (!templateId.isNullOrEmpty()) {
            // The dialog is built and shown inside a coroutine on the main scope; the ok reply
            // below is sent as soon as the coroutine is launched, not after the dialog appears.
            ThemisSdkUtils.createMainScope().launch {
                ShareToFriendDialog(page.activity,
                        { return@ShareToFriendDialog GameInfoWrapperV2(page.navigation) }).apply {
                    shareDrawerTriggerType = ShareDrawerTriggerType.API_TRIGGER
                    shareBean = ShareBean(templateId, sceneParam)
                    shareManager = page.launchSession
                    show()
                }
            }

            if (callback != null) {
                callback.reportError(null, "showShareboard:ok")
            }
        } else if (callback != null) {
            callback.reportError(null, "showShareboard:fail")
        }
    }

    /**
     * 唤起宿主原生的好友关系页面
     */
    private fun openFriendItemPage(data: JsonElement, callback: CallbackDispatcher2?) {
        // Sends no callback reply; if the router instance is null, nothing happens.
        MiniAppRouter.INSTANCE.get()?.startFriendPage(page.activity)
    }

    /**
     * Maps a share type to the channel string sent to JS. For example, WEIXIN_CIRCLE gives
     * "wechat_timeline", while a null receiver or any unlisted type gives "other".
     */
    fun ShareType?.getUtmSourceByShareType(): String {
        return when (this) {
            ShareType.SHARE_FRIEND -> {
                return "share_friend"
            }
            ShareType.WEIXIN -> {
                return "wechat_session"
            }
            ShareType.WEIXIN_CIRCLE -> {
                return "wechat_timeline"
            }
            ShareType.QQ -> {
                return "mobile_qq"
            }
            ShareType.QZONE -> {
                return "qzone"
            }
            ShareType.WEIBO -> {
                return "weibo"
            }
            ShareType.SYSTEM -> {
                return "more"
            }
            else -> {
                "other"
            }
        }
    }

    /**
     * Method names with no matching branch are ignored; results always go back through the
     * callback, never through the returned EMPTY.
     */
    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val callback = param.parsedResult
        when (param.method) {
            "onShareMessage" -> doOnShareMessage(param.element, callback)
            "showShareboard" -> doShowShareboard(param.element, callback)
            "offShareMessage" -> doOffShareMessage(param.element, callback)
            "openFriendList" -> openFriendItemPage(param.element, callback)
            "setShareboardHidden" -> doSetShareboardHidden(param.element, callback)
        }
        return CrossResult.EMPTY
    }

    /**
     * shareType must be the exact name of a ShareType constant, because valueOf throws
     * IllegalArgumentException for any other string.
     */
    override fun onShareComplete(shareType: String, success: Boolean, error: String?) {
        if (onShareHandler == null) {
            return
        }
        JsonArray().let {
            val jsonObj = JsonObject()
            jsonObj.addProperty("channel", ShareType.valueOf(shareType).getUtmSourceByShareType())
            // For example, success = false with error "cancel" gives "onShareMessage:fail cancel",
            // and a null error leaves a trailing space after "fail".
            jsonObj.addProperty("errMsg", if (success) "onShareMessage:ok" else "onShareMessage:fail ${error ?: ""}")
            it.add(jsonObj)
            // The payload is a one-element JSON array, such as
            // [{"channel":"mobile_qq","errMsg":"onShareMessage:ok"}].
            onShareHandler?.invokeCallback(it.toString())
        }
    }
}
