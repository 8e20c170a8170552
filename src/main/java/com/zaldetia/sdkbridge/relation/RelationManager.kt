/*
 * Routes friend-list, invite, say-hi, profile, messenger and listener requests from the game to
 * the host under the bridge name "TapRelation". For invites, say-hi and profile, the public method
 * first tries a native overlay through GameEngineRelationHolder's relationUi on the page's
 * activity. When the try method returns false, it falls back to callRelation, which forwards a
 * method name plus a request object through the inherited call. Request objects extend
 * CallbackRequest, which puts the wrapped caller callback into JavaObjectPool and hands out its
 * handle ids. The game app id is read fresh from page navigation on each call.
 */
package com.zaldetia.sdkbridge.relation

import com.zaldetia.sdkbridge.ICallResult
import com.zaldetia.sdkbridge.base.BaseCrossBridge
import com.zaldetia.sdkbridge.base.IJsonObject
import com.zaldetia.sdkbridge.base.IOnPoolMethods
import com.zaldetia.sdkbridge.base.JavaObjectPool
import com.zaldetia.sdkbridge.base.PoolObject
import com.taptap.instantgame.capability.GameEngineRelationHolder
import com.taptap.instantgame.capability.interf.IRelationUiCallback
import com.taptap.instantgame.net.log.TapLogger
import unnamed.ObjectManager
import unnamed.NativeBridgeCrossObject

/**
 * 好友/组队/聊天能力桥接：优先在游戏 Activity 上展示浮层，不可用时回退到 bridge 调用。
 */
class RelationManager(
    crossObjectMgr: ObjectManager,
    nativeBridge: NativeBridgeCrossObject
) : BaseCrossBridge(
    crossObjectMgr,
    nativeBridge,
    "TapRelation"
) {

    /**
     * Method names sent over the bridge; the inviteGame and inviteTeam values are also the names
     * tryShowOverlay matches on.
     */
    private companion object {
        const val TAG = "RelationManager"

        const val METHOD_GET_FRIEND_LIST = "getFriendList"
        const val METHOD_INVITE_GAME = "inviteGame"
        const val METHOD_INVITE_TEAM = "inviteTeam"
        const val METHOD_OPEN_SAY_HI = "openSayHi"
        const val METHOD_REGISTER_RELATION_EVENT_LISTENER = "registerRelationEventListener"
        const val METHOD_SHOW_USER_PROFILE = "showUserProfile"
        const val METHOD_START_MESSENGER = "startMessenger"
        const val METHOD_UNREGISTER_RELATION_EVENT_LISTENER = "unregisterRelationEventListener"
        const val DEFAULT_FRIEND_PAGE_LIMIT = 20

    }

    /**
     * Every bridge-bound method funnels through here, so each call is logged with its method name
     * before the arguments are spread into call.
     */
    private fun callRelation(method: String, vararg args: Any?) {
        TapLogger.logd(TAG, "call method=$method")
        call(method, *args)
    }

    /**
     * 读取当前游戏的 tapAppId，只有非空且为正整数时才返回。
     */
    private fun currentTapAppId(): String? {
        // If reading the game info throws, the failure is logged and treated as no id, so callers get null
        // instead of an exception.
        val tapAppId = runCatching {
            crossObjectMgr.page.navigation.tapAppId
        }.onFailure {
            TapLogger.logw(TAG, "resolve tapAppId failed: ${it.message}")
        }.getOrNull()?.takeIf {
            it.isNotBlank()
        }
        // The value must parse as a Long greater than zero: "123" is returned, while "0", "-5",
        // "12a" or a blank value give null, as does a number too large for Long, since
        // toLongOrNull fails on it.
        if (tapAppId?.toLongOrNull()?.let { numericAppId -> numericAppId > 0L } == true) {
            return tapAppId
        }
        TapLogger.logw(TAG, "tapAppId is empty or not numeric: ${tapAppId.orEmpty()}")
        return null
    }

    /**
     * Payload for getFriendList; the public fields hold the request data, and the callback is kept
     * by CallbackRequest instead.
     */
    class FriendListRequest(
        var appId: String?,
        var pageToken: String?,
        var limit: Int,
        callback: RelationFriendListCallbackInner
    ) : CallbackRequest(callback), IJsonObject {
        override fun getJsonClass(): Class<*> = FriendListRequest::class.java
    }

    class TeamRequest(
        var teamId: String?,
        callback: RelationResultCallbackInner
    ) : CallbackRequest(callback), IJsonObject {
        override fun getJsonClass(): Class<*> = TeamRequest::class.java
    }

    class SayHiRequest(
        var sdkUserId: String?,
        callback: RelationResultCallbackInner
    ) : CallbackRequest(callback), IJsonObject {
        override fun getJsonClass(): Class<*> = SayHiRequest::class.java
    }

    class ShowUserProfileRequest(
        var sdkUserId: String?,
        callback: RelationResultCallbackInner
    ) : CallbackRequest(callback), IJsonObject {
        override fun getJsonClass(): Class<*> = ShowUserProfileRequest::class.java
    }

    abstract class CallbackRequest(
        @Transient
        private val callback: ICallResult,
    ) : IOnPoolMethods {
        @Transient
        private val methods: MutableMap<String, String> = LinkedHashMap()
        /**
         * Puts the callback into JavaObjectPool and maps "complete" to its handle id, skipping
         * that key if no handle comes back, then records this request's own pool handle under the
         * self-id key. The same map is reused, so repeated calls overwrite both keys rather than
         * adding entries.
         */
        final override fun subCallbacks(poolObject: PoolObject): MutableMap<String, String> {
            JavaObjectPool.INSTANCE.putObject(callback)?.handleId?.let {
                methods["complete"] = it
            }
            methods["_#_callback_poll_self_id_"] = poolObject.handleId
            return methods
        }
    }

    /**
     * 获取好友列表。tapAppId 从当前游戏上下文读取。
     */
    @JvmOverloads
    fun getFriendList(
        appId: String? = null,
        limit: Int = DEFAULT_FRIEND_PAGE_LIMIT,
        callback: IRelationFriendListCallback? = null,
    ) {
        // currentTapAppId runs on every call, so a missing or invalid id is sent as null rather
        // than stopping the request.
        callRelation(
            METHOD_GET_FRIEND_LIST,
            FriendListRequest(
                appId = currentTapAppId(),
                pageToken = appId,
                limit = limit,
                callback = RelationFriendListCallbackInner(callback)
            )
        )
    }

    /**
     * 注册好友事件监听。
     */
    fun registerListener(listener: IRelationEventListener) {
        registerRelationEventListener(listener)
    }

    /**
     * 注册好友事件监听。
     */
    fun registerRelationEventListener(listener: IRelationEventListener) {
        // The listener itself is the bridge argument, with no CallbackRequest wrapper; nothing
        // here tracks which listeners are registered.
        callRelation(METHOD_REGISTER_RELATION_EVENT_LISTENER, listener)
    }

    /**
     * 显示邀请好友 UI。
     */
    fun inviteGame() {
        inviteGame(callback = null)
    }

    /**
     * 显示邀请好友 UI。
     */
    fun inviteGame(callback: IRelationResultCallback?) {
        // A true result means the overlay now owns all success or failure reporting, so the bridge
        // call is skipped; false covers every case where no overlay was started.
        if (tryShowOverlay("inviteGame", teamId = null, callback = callback)) {
            return
        }
        callRelation(METHOD_INVITE_GAME, RelationResultCallbackInner(callback))
    }

    /**
     * 显示邀请组队 UI。
     */
    fun inviteTeam(teamId: String?) {
        inviteTeam(teamId = teamId, callback = null)
    }

    /**
     * 显示邀请组队 UI。
     */
    fun inviteTeam(teamId: String?, callback: IRelationResultCallback?) {
        // Computed before the overlay attempt so the overlay props and the TeamRequest fallback
        // carry the same value built from teamId and the current app id.
        val teamIdParams = InviteDeeplink.INSTANCE.withAppId(teamId, currentTapAppId())
        if (tryShowOverlay("inviteTeam", teamId = teamIdParams, callback = callback)) {
            return
        }
        callRelation(
            METHOD_INVITE_TEAM,
            TeamRequest(
                teamId = teamIdParams,
                callback = RelationResultCallbackInner(callback)
            ))
    }

    /**
     * 显示聊天入口 UI。
     */
    fun startMessenger() {
        startMessenger(callback = null)
    }

    /**
     * 显示聊天入口 UI。
     */
    fun startMessenger(callback: IRelationResultCallback?) {
        callRelation(METHOD_START_MESSENGER, RelationResultCallbackInner(callback))
    }

    /**
     * 打开聊天页。
     */
    fun openSayHi() {
        openSayHi(sdkUserId = null, callback = null)
    }

    /**
     * 打开聊天页。
     */
    fun openSayHi(callback: IRelationResultCallback?) {
        openSayHi(sdkUserId = null, callback = callback)
    }

    /**
     * 打开与某个 sdkUserId 的聊天页。
     */
    fun openSayHi(sdkUserId: String?) {
        openSayHi(sdkUserId = sdkUserId, callback = null)
    }

    /**
     * 打开与某个 sdkUserId 的聊天页。
     */
    fun openSayHi(sdkUserId: String?, callback: IRelationResultCallback? = null) {
        // A null or blank sdkUserId makes the overlay attempt return false, so the overloads
        // without an id always go through the bridge with a null sdkUserId.
        if (tryShowSayHiOverlay(sdkUserId, callback)) {
            return
        }
        callRelation(METHOD_OPEN_SAY_HI, SayHiRequest(sdkUserId, RelationResultCallbackInner(callback)))
    }

    /**
     * 展示用户资料页。
     */
    fun showUserProfile(sdkUserId: String?) {
        showUserProfile(sdkUserId = sdkUserId, callback = null)
    }

    /**
     * 展示用户资料页。
     */
    fun showUserProfile(sdkUserId: String?, callback: IRelationResultCallback?) {
        // The overlay is used only for a non-blank id and a usable activity; otherwise the id,
        // even if null or blank, is forwarded unchanged.
        if (tryShowProfileOverlay(sdkUserId, callback)) {
            return
        }
        callRelation(
            METHOD_SHOW_USER_PROFILE,
            ShowUserProfileRequest(
                sdkUserId = sdkUserId,
                callback = RelationResultCallbackInner(callback)
            ))
    }

    /**
     * 注销好友事件监听。
     */
    fun unregisterListener(listener: IRelationEventListener) {
        unregisterRelationEventListener(listener)
    }

    /**
     * 注销好友事件监听。
     */
    fun unregisterRelationEventListener(listener: IRelationEventListener) {
        // Hands the bridge the listener object the caller passes, with no local lookup of an
        // earlier registration.
        callRelation(METHOD_UNREGISTER_RELATION_EVENT_LISTENER, listener)
    }

    /**
     * Shared overlay path for inviteGame and inviteTeam. It checks, in order, that a relation UI
     * was injected, that the page activity can be read without throwing and that it is neither
     * finishing nor destroyed; any failed check returns false so the caller uses the bridge. After
     * showFriendsPicker is called it returns true, and results arrive only through the callback
     * object.
     */
    private fun tryShowOverlay(method: String, teamId: String?, callback: IRelationResultCallback?): Boolean {
        val relationUi = GameEngineRelationHolder.INSTANCE.relationUi ?: run {
            TapLogger.logd(TAG, "overlay unavailable: holder not injected, fallback to binder, method=$method")
            return false
        }
        val activity = runCatching {
            crossObjectMgr.page.activity
        }.getOrNull() ?: run {
            TapLogger.logw(TAG, "overlay unavailable: game activity not usable, fallback to binder, method=$method")
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) {
            TapLogger.logw(TAG, "overlay unavailable: game activity not usable, fallback to binder, method=$method")
            return false
        }
        // Maps the method name to an overlay action; any other name returns false and falls back.
        val action = when (method) {
            METHOD_INVITE_GAME -> "inviteGame"
            METHOD_INVITE_TEAM -> "inviteTeam"
            else -> return false
        }
        // gameAppId is null when currentTapAppId rejects the id, and the overlay is still shown
        // with it.
        val props = mutableMapOf(
            "action" to action,
            "gameAppId" to currentTapAppId(),
            "gameName" to crossObjectMgr.page.navigation.gameName,
            "gameIcon" to crossObjectMgr.page.navigation.gameIcon,
        )
        // teamId is added only when non-empty, so inviteGame and an empty combined team value
        // produce identical props.
        teamId?.takeIf { it.isNotEmpty() }?.let { props["teamId"] = it }
        TapLogger.logd(TAG, "show overlay action=$action")
        relationUi.showFriendsPicker(
            activity,
            props,
            object : IRelationUiCallback {
                // Success is reported as soon as the overlay appears, with a fixed accepted
                // payload, not when the user finishes; closing afterwards is only logged.
                override fun onShown() {
                    TapLogger.logd(TAG, "overlay shown action=$action")
                    callback?.onSuccess(
                        RelationResult("""{"version":1,"code":0,"data":{"accepted":true}}""")
                    )
                }

                override fun onClosed(result: String?) {
                    TapLogger.logd(TAG, "overlay closed action=$action result=${result.orEmpty()}")
                }

                // The overlay's code and message go straight to the caller; no bridge fallback
                // happens at this stage.
                override fun onError(errorCode: Long, message: String?) {
                    TapLogger.logw(TAG, "overlay error action=$action code=$errorCode message=${message.orEmpty()}")
                    callback?.onFailure(errorCode, message)
                }
            },
        )
        return true
    }

    /**
     * Profile variant of tryShowOverlay with one extra first check: a null or blank sdkUserId
     * returns false at once. Props carry the user id and game name but no icon, and the callbacks
     * behave as in the invite overlay.
     */
    private fun tryShowProfileOverlay(sdkUserId: String?, callback: IRelationResultCallback?): Boolean {
        if (sdkUserId.isNullOrBlank()) {
            TapLogger.logw(TAG, "profile overlay skipped: sdkUserId is empty")
            return false
        }
        val relationUi = GameEngineRelationHolder.INSTANCE.relationUi ?: run {
            TapLogger.logd(TAG, "profile overlay unavailable: holder not injected, fallback to binder")
            return false
        }
        val activity = runCatching {
            crossObjectMgr.page.activity
        }.getOrNull() ?: run {
            TapLogger.logw(TAG, "profile overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) {
            TapLogger.logw(TAG, "profile overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        val props = mutableMapOf(
            "action" to "showUserProfile",
            "sdkUserId" to sdkUserId,
            "gameAppId" to currentTapAppId(),
            "gameName" to crossObjectMgr.page.navigation.gameName,
        )
        TapLogger.logd(TAG, "show profile overlay")
        relationUi.showUserProfile(
            activity,
            props,
            object : IRelationUiCallback {
                override fun onShown() {
                    TapLogger.logd(TAG, "profile overlay shown")
                    callback?.onSuccess(
                        RelationResult("""{"version":1,"code":0,"data":{"accepted":true}}""")
                    )
                }

                override fun onClosed(result: String?) {
                    TapLogger.logd(TAG, "profile overlay closed result=${result.orEmpty()}")
                }

                override fun onError(errorCode: Long, message: String?) {
                    TapLogger.logw(TAG, "profile overlay error code=$errorCode message=${message.orEmpty()}")
                    callback?.onFailure(errorCode, message)
                }
            },
        )
        return true
    }

    /**
     * Say-hi variant with the same checks and callback handling as the profile overlay, differing
     * only in the action name and the relationUi method called.
     */
    private fun tryShowSayHiOverlay(sdkUserId: String?, callback: IRelationResultCallback?): Boolean {
        if (sdkUserId.isNullOrBlank()) {
            TapLogger.logw(TAG, "sayHi overlay skipped: sdkUserId is empty")
            return false
        }
        val relationUi = GameEngineRelationHolder.INSTANCE.relationUi ?: run {
            TapLogger.logd(TAG, "sayHi overlay unavailable: holder not injected, fallback to binder")
            return false
        }
        val activity = runCatching {
            crossObjectMgr.page.activity
        }.getOrNull() ?: run {
            TapLogger.logw(TAG, "sayHi overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) {
            TapLogger.logw(TAG, "sayHi overlay unavailable: game activity not usable, fallback to binder")
            return false
        }
        val props = mutableMapOf(
            "action" to "sayHi",
            "sdkUserId" to sdkUserId,
            "gameAppId" to currentTapAppId(),
            "gameName" to crossObjectMgr.page.navigation.gameName,
        )
        TapLogger.logd(TAG, "show sayHi overlay")
        relationUi.showSayHi(
            activity,
            props,
            object : IRelationUiCallback {
                override fun onShown() {
                    TapLogger.logd(TAG, "sayHi overlay shown")
                    callback?.onSuccess(
                        RelationResult("""{"version":1,"code":0,"data":{"accepted":true}}""")
                    )
                }

                override fun onClosed(result: String?) {
                    TapLogger.logd(TAG, "sayHi overlay closed result=${result.orEmpty()}")
                }

                override fun onError(errorCode: Long, message: String?) {
                    TapLogger.logw(TAG, "sayHi overlay error code=$errorCode message=${message.orEmpty()}")
                    callback?.onFailure(errorCode, message)
                }
            },
        )
        return true
    }

}
