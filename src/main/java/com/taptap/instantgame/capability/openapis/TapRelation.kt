/*
 * Dispatches the relation calls of a JS-bound object: friend lists, invites, say-hi and relation
 * event listeners. Each call enters through onCrossMethod, which always returns an empty result at
 * once; the outcome arrives later through the request's CallbackDispatcher2. Invite and say-hi
 * calls first try a native overlay from GameEngineRelationHolder and fall back to
 * RelationServiceProxy when it cannot be shown. A friend-list failure that asks for consent
 * triggers one scope request on mainScope and then one retry. Page destroy and reset drop the
 * single registered event listener and cancel pending coroutines.
 */
package com.taptap.instantgame.capability.openapis

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.GameEngineRelationHolder
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.interf.IRelationUiCallback
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem
import com.taptap.instantgame.capability.relation.IRelationCallback
import com.taptap.instantgame.capability.relation.IRelationEventCallback
import com.taptap.instantgame.capability.relation.RelationServiceProxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import unnamed.AppLog
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsonConverter
import unnamed.WxScopePrivacyManager
import unnamed.JsBoundObject
import unnamed.JsonArrayBuilder
import unnamed.JsonBuilder
import unnamed.RequestPayload
import com.taptap.instantgame.capability.openapis.TapRelationKt.friendListRequestArgs

/**
 * `TapRelation.*` 方法入口。
 *
 * 默认经 [RelationServiceProxy] 走 binder；前台已注入 [GameEngineRelationHolder] 的 relation UI 且 Activity 可用时，
 * 把 [METHOD_INVITE_GAME] / [METHOD_INVITE_TEAM] / [METHOD_OPEN_SAY_HI] 升级为端内 Overlay，复用 [IRelationUiCallback]
 * 回调；其它方法（[METHOD_GET_FRIEND_LIST] / [METHOD_REGISTER_RELATION_EVENT_LISTENER] 等）保持 binder。
 */
class TapRelation : JsBoundObject() {
    /**
     * Only used for authorizeThenRetry. Cleanup cancels its children rather than the scope itself,
     * so the object can still launch new work after reset.
     */
    private val mainScope = MainScope()
    /**
     * Holds at most one listener; registerListener replaces it and unregisterListener clears it,
     * so the proxy never receives two listeners from this object.
     */
    private var eventCallback: IRelationEventCallback? = null

    /**
     * Same cleanup as reset: stops relation events from reaching a dead page and aborts any
     * authorization still waiting for the user.
     */
    override fun onPageDestroy() {
        AppLog.d(TAG, "page destroy")
        unregisterListener()
        mainScope.coroutineContext.cancelChildren()
    }

    override fun reset() {
        AppLog.d(TAG, "reset")
        unregisterListener()
        mainScope.coroutineContext.cancelChildren()
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        AppLog.d(TAG, "invoke method=${param.method}")
        when (param.method) {
            METHOD_GET_FRIEND_LIST -> fetchFriendList(param, allowAuthorize = true)
            // Both the old and the new method names share one listener slot, so registering under
            // either name replaces the listener registered under the other.
            METHOD_REGISTER_RELATION_EVENT_LISTENER, METHOD_REGISTER_LISTENER -> registerListener(param.parsedResult)
            METHOD_UNREGISTER_RELATION_EVENT_LISTENER, METHOD_UNREGISTER_LISTENER -> unregisterListener()
            // inviteGame / inviteTeam 在前台能升级成端内 Overlay 时走易用路径，否则回退 binder。
            METHOD_INVITE_GAME, METHOD_INVITE_TEAM -> {
                if (!tryShowOverlay(param)) {
                    callRemote(param.method, param.element, param.parsedResult)
                }
            }
            // openSayHi：前台能升级成端内 Overlay 时走 action="sayHi" 路径，否则 fallback binder。
            METHOD_OPEN_SAY_HI -> {
                if (!tryShowSayHiOverlay(param)) {
                    callRemote(param.method, param.element, param.parsedResult)
                }
            }
            else -> callRemote(param.method, param.element, param.parsedResult)
        }
        // The result is always empty here; success and failure are reported asynchronously through
        // param.parsedResult by the branch taken above.
        return CrossResult.EMPTY
    }

    /**
     * 尝试把当前 method 路由到端内 Overlay。
     *
     * 命中条件（全部满足才返回 true）：
     *  - [GameEngineRelationHolder.getRelationUi] 非空（前台已注入）；
     *  - 页面当前 Activity 可用（未 finishing / destroyed）；
     *  - method 是 [METHOD_INVITE_GAME] / [METHOD_INVITE_TEAM]（其它 method 不支持 Overlay）。
     *
     * 显示后经 [IRelationUiCallback] 回调：onShown 回报 `:ok`，onError 回报 `:fail:`，onClosed 仅记录日志。
     * 前置不满足返回 false，上层走 binder。
     */
    private fun tryShowOverlay(param: RequestPayload): Boolean {
        // When no relation UI has been injected, this returns false before any payload is built,
        // and onCrossMethod then makes the binder call instead.
        val relationUi = GameEngineRelationHolder.INSTANCE.relationUi
        if (relationUi == null) {
            AppLog.d(TAG, "overlay unavailable: relation ui holder not injected, fallback to binder")
            return false
        }
        // Any exception from reading page.activity is treated as having no activity, which also
        // falls back to the binder.
        val activity = runCatching { page.activity }.getOrNull()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            AppLog.w(TAG, "overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        // A method other than the two invite methods returns false here, even though the UI and
        // the Activity were available.
        val action = when (param.method) {
            METHOD_INVITE_GAME -> "inviteGame"
            METHOD_INVITE_TEAM -> "inviteTeam"
            else -> return false
        }
        // A linkedMapOf keeps the keys in insertion order. gameAppId may be null when
        // currentTapAppId rejects the navigation id.
        val payload = linkedMapOf<String, Any?>(
            "action" to action,
            "gameAppId" to currentTapAppId(),
            "gameName" to page.navigation.gameName,
            "gameIcon" to page.navigation.gameIcon,
        ).apply {
            if (action == "inviteTeam") {
                put(
                    "teamId",
                    param.element.let {
                        if (it is JsonObject) {
                            runCatching { JsonConverter.fromJson(it.get("teamId"), String::class.java) }.getOrNull()
                        } else {
                            null
                        }
                    },
                )
            }
        }
        // When the caller supplied no dispatcher, the overlay callbacks below only log.
        val handler = param.parsedResult
        AppLog.i(TAG, "show overlay action=$action")
        relationUi.showFriendsPicker(
            activity,
            payload,
            object : IRelationUiCallback {
                override fun onShown() {
                    AppLog.i(TAG, "overlay shown action=$action")
                    // The JS call is completed when the overlay appears, not when it closes; the
                    // close result below is logged and never returned to the caller.
                    handler?.reportError(null, "${param.method}:ok")
                }

                override fun onClosed(result: String?) {
                    AppLog.i(TAG, "overlay closed action=$action result=${result.orEmpty()}")
                }

                override fun onError(code: Long, message: String?) {
                    AppLog.w(TAG, "overlay error action=$action code=$code message=${message.orEmpty()}")
                    // The Long error code is narrowed with toInt before it is reported, and the
                    // message takes the form "inviteGame:fail:<message>".
                    handler?.reportError(code.toInt(), "${param.method}:fail:${message.orEmpty()}")
                }
            },
        )
        return true
    }

    /**
     * 尝试把 [METHOD_OPEN_SAY_HI] 路由到端内 Overlay。
     *
     * 命中条件：
     *  - [GameEngineRelationHolder.getRelationUi] 非空；
     *  - 入参含非空 `sdkUserId`（缺失时不命中 Overlay，交给 binder 处理）；
     *  - 页面当前 Activity 可用。
     *
     * payload：action="sayHi" + sdkUserId + gameAppId + gameName + 可选 targetNickname/targetAvatar，经 showSayHi 显示。
     */
    private fun tryShowSayHiOverlay(param: RequestPayload): Boolean {
        val relationUi = GameEngineRelationHolder.INSTANCE.relationUi
        if (relationUi == null) {
            AppLog.d(TAG, "sayHi overlay unavailable: relation ui holder not injected, fallback to binder")
            return false
        }
        // A missing sdkUserId, a blank one such as "  ", or one that cannot be converted returns
        // false, so openSayHi goes to the binder. This check runs before the Activity check.
        val targetSdkUserId = param.element.let {
            if (it is JsonObject) {
                runCatching { JsonConverter.fromJson(it.get("sdkUserId"), String::class.java) }.getOrNull()
            } else {
                null
            }
        }?.takeIf { it.isNotBlank() } ?: run {
            AppLog.w(TAG, "sayHi overlay skipped: sdkUserId is empty, fallback to binder")
            return false
        }
        val activity = runCatching { page.activity }.getOrNull()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            AppLog.w(TAG, "sayHi overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        // Unlike the invite payload, this one has no gameIcon. targetNickname and targetAvatar are
        // null when they are absent or when their conversion fails.
        val payload = linkedMapOf<String, Any?>(
            "action" to "sayHi",
            "sdkUserId" to targetSdkUserId,
            "gameAppId" to currentTapAppId(),
            "gameName" to page.navigation.gameName,
            "targetNickname" to param.element.let {
                if (it is JsonObject) {
                    runCatching { JsonConverter.fromJson(it.get("targetNickname"), String::class.java) }.getOrNull()
                } else {
                    null
                }
            },
            "targetAvatar" to param.element.let {
                if (it is JsonObject) {
                    runCatching { JsonConverter.fromJson(it.get("targetAvatar"), String::class.java) }.getOrNull()
                } else {
                    null
                }
            },
        )
        val handler = param.parsedResult
        AppLog.i(TAG, "show sayHi overlay sdkUserId=$targetSdkUserId")
        relationUi.showSayHi(
            activity,
            payload,
            object : IRelationUiCallback {
                override fun onShown() {
                    AppLog.i(TAG, "sayHi overlay shown")
                    handler?.reportError(null, "${param.method}:ok")
                }

                override fun onClosed(result: String?) {
                    AppLog.i(TAG, "sayHi overlay closed result=${result.orEmpty()}")
                }

                override fun onError(code: Long, message: String?) {
                    AppLog.w(TAG, "sayHi overlay error code=$code message=${message.orEmpty()}")
                    handler?.reportError(code.toInt(), "${param.method}:fail:${message.orEmpty()}")
                }
            },
        )
        return true
    }

    private fun currentTapAppId(): String? {
        // Example: "123" returns "123"; "0", "-5", "abc", a blank string or a thrown exception all
        // log a warning and return null. The original string is returned, not the parsed Long.
        val raw = runCatching { page.navigation.tapAppId }.getOrNull()?.takeIf { it.isNotBlank() }
        val id = raw?.toLongOrNull()
        if (id != null && id > 0L) return raw
        AppLog.w(TAG, "tapAppId is empty or not numeric: ${raw.orEmpty()}")
        return null
    }

    /**
     * 直调 remote 通道（带可选错误拦截）：
     * - 调用方传入 [onFailure] → 由它接管失败回报，例如 [fetchFriendList] 的授权重试；
     * - 调用方不传入 → 默认按原 code 上报。
     */
    private fun callRemote(
        method: String,
        element: JsonElement?,
        handler: CallbackDispatcher2?,
        onFailure: ((code: Long, message: String?) -> Unit)? = null
    ) {
        // The element is serialized with toString, and a null element sends a null string to the
        // proxy.
        RelationServiceProxy.INSTANCE.call(method, element?.toString(), object : IRelationCallback.Stub() {
            override fun onSuccess(dataJson: String?) {
                AppLog.d(TAG, "success method=$method dataSize=${dataJson?.length ?: 0}")
                // The reply is not parsed: the raw dataJson string is wrapped under the key
                // "dataJson", so the JS side receives it as a string.
                val data = JsonBuilder(0)
                data.putString("dataJson", dataJson)
                handler?.reportError(
                    null,
                    "$method:ok",
                    data
                )
            }

            override fun onFailure(code: Long, message: String?) {
                AppLog.w(TAG, "failure method=$method code=$code message=${message.orEmpty()}")
                // invoke returns Unit, which is never null, so when onFailure is supplied the
                // default report is skipped entirely. Without onFailure, a null message becomes
                // "<method> failed".
                onFailure?.invoke(code, message) ?: handler?.reportError(
                    code.toInt(),
                    message ?: "$method failed",
                )
            }
        })
    }

    /**
     * 拉取好友列表：调用远端 `getFriendList`；若 [allowAuthorize] 且返回 [FRIEND_LIST_NEED_CONSENT]，
     * 先走 [authorizeThenRetry] 触发授权再重试一次，否则按原 code 上报。
     */
    private fun fetchFriendList(param: RequestPayload, allowAuthorize: Boolean) {
        // The sent arguments come from friendListRequestArgs combining the JS element with the
        // current app id, not from the raw element.
        val effectiveArgs = friendListRequestArgs(param.element, currentTapAppId())
        // allowAuthorize limits this to one authorization round. For example, a first call fails
        // with 1100019, consent is granted, and the retry runs with allowAuthorize false; if that
        // retry fails with 1100019 again, the code is reported directly.
        callRemote(param.method, effectiveArgs, param.parsedResult, onFailure = { code, message ->
            if (allowAuthorize && code == FRIEND_LIST_NEED_CONSENT) {
                authorizeThenRetry(param)
            } else {
                param.parsedResult?.reportError(code.toInt(), message ?: "getFriendList failed")
            }
        })
    }

    /**
     * 调用 [WxScopePrivacyManager.requestScope] 触发 Tap 好友列表授权，同意后再拉一次好友列表。
     *
     * 失败映射：
     *  - [CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED] → [FRIEND_LIST_DENIED]
     *  - [CommonErrorNum.WX_PRIVACY_USAGE_NOT_ANNOUNCE] → [FRIEND_LIST_NOT_DECLARED]
     *  - 其它结果、调用异常或 Activity 不可用 → [FRIEND_LIST_NEED_CONSENT]
     */
    private fun authorizeThenRetry(param: RequestPayload) {
        // When no Activity is usable, the consent code is reported without asking the user, so the
        // caller still receives an answer.
        val activity = runCatching { page.activity }.getOrNull()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            param.parsedResult?.reportError(FRIEND_LIST_NEED_CONSENT.toInt(), MSG_NEED_CONSENT)
            return
        }
        // Launched on mainScope, so onPageDestroy or reset cancels a request that is still
        // pending.
        mainScope.launch {
            // An exception from requestScope becomes INTERNAL_ERROR, which takes the else branch
            // and is reported as FRIEND_LIST_NEED_CONSENT.
            val errorNum = runCatching {
                WxScopePrivacyManager.requestScope(
                    activity,
                    GameInfoWrapperV2(page.navigation),
                    WxScopeItem.TAP_FRIEND_LIST.str,
                    true,
                )
            }.getOrElse { CommonErrorNum.INTERNAL_ERROR }
            when (errorNum) {
                // On consent the whole fetch runs again, including a new currentTapAppId lookup.
                CommonErrorNum.OK -> fetchFriendList(param, allowAuthorize = false)
                CommonErrorNum.JSAPI_USER_AUTHORIZE_DENIED ->
                    param.parsedResult?.reportError(FRIEND_LIST_DENIED.toInt(), MSG_DENIED)
                CommonErrorNum.WX_PRIVACY_USAGE_NOT_ANNOUNCE ->
                    param.parsedResult?.reportError(FRIEND_LIST_NOT_DECLARED.toInt(), MSG_NOT_DECLARED)
                else ->
                    param.parsedResult?.reportError(FRIEND_LIST_NEED_CONSENT.toInt(), MSG_NEED_CONSENT)
            }
        }
    }

    private fun registerListener(handler: CallbackDispatcher2?) {
        AppLog.d(TAG, "register event listener")
        // Removing the previous listener first means the earlier handler stops receiving events
        // once a new registration arrives.
        unregisterListener()
        val listener = object : IRelationEventCallback.Stub() {
            override fun onEvent(eventType: String?, payloadJson: String?) {
                AppLog.d(TAG, "event type=${eventType.orEmpty()} payloadSize=${payloadJson?.length ?: 0}")
                // Events arrive as a two-element array: the event type, with null turned into an
                // empty string, followed by the payload JSON, which may be null.
                val args = JsonArrayBuilder()
                args.addStringValue(eventType.orEmpty())
                args.addStringValue(payloadJson)
                handler?.invokeCallbackWithData(EVENT_CALLBACK_KEY, args)
            }
        }
        eventCallback = listener
        RelationServiceProxy.INSTANCE.registerEventListener(listener)
    }

    /**
     * Does nothing when no listener is held, so page destroy, reset and explicit unregistration
     * may each call it in any order.
     */
    private fun unregisterListener() {
        if (eventCallback != null) AppLog.d(TAG, "unregister event listener")
        eventCallback?.let { RelationServiceProxy.INSTANCE.unregisterEventListener(it) }
        eventCallback = null
    }

    private companion object {
        const val TAG = "TapRelation"

        /**
         * The invite method names are equal to the overlay action strings that tryShowOverlay puts
         * into its payload.
         */
        const val METHOD_INVITE_GAME = "inviteGame"

        const val METHOD_INVITE_TEAM = "inviteTeam"

        const val METHOD_OPEN_SAY_HI = "openSayHi"

        const val METHOD_REGISTER_RELATION_EVENT_LISTENER = "registerRelationEventListener"

        const val METHOD_UNREGISTER_RELATION_EVENT_LISTENER = "unregisterRelationEventListener"

        const val METHOD_REGISTER_LISTENER = "registerListener"

        const val METHOD_UNREGISTER_LISTENER = "unregisterListener"

        const val METHOD_GET_FRIEND_LIST = "getFriendList"

        const val EVENT_CALLBACK_KEY = "0.onRelationEvent"

        /** 游戏未声明 Tap 好友列表使用 */
        const val FRIEND_LIST_NOT_DECLARED = 1100018L

        /** 需要用户同意授权；授权结果无法细分时的兜底码。 */
        const val FRIEND_LIST_NEED_CONSENT = 1100019L

        /** 用户拒绝授权 */
        const val FRIEND_LIST_DENIED = 1100020L

        /**
         * Each message is reported together with its code: NOT_DECLARED with 1100018, NEED_CONSENT
         * with 1100019 and DENIED with 1100020.
         */
        const val MSG_NOT_DECLARED = "游戏尚未申请使用 Tap 好友列表"

        const val MSG_NEED_CONSENT = "需要你的同意才能查看 Tap 好友"

        const val MSG_DENIED = "你已拒绝授权，可在小游戏设置里重新打开"
    }
}
