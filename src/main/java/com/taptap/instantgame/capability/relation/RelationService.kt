package com.taptap.instantgame.capability.relation

import android.os.RemoteCallbackList
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.taptap.instantgame.net.ClientHolder
import com.taptap.instantgame.net.TapHttpException
import com.taptap.instantgame.net.call.TapHttpCall
import com.taptap.instantgame.net.handler.TapHttpParser
import com.taptap.instantgame.net.handler.TapHttpRetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.AppLog

/**
 * The main process's side of [IRelationService], the binder that the game process's
 * [RelationServiceProxy] is attached to (the main-process service hands it out as its
 * relationService). The friend list comes from the mini-game server's relation API; the invite,
 * say-hi and profile actions are the host's relation UI, which the game side shows itself when the
 * host has injected one, so here they fail as unsupported.
 */
class RelationService : IRelationService.Stub() {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val listeners = RemoteCallbackList<IRelationEventCallback>()

    override fun call(action: String?, dataJson: String?, callback: IRelationCallback?) {
        if (action != "getFriendList") {
            AppLog.logger.w(TAG, "relation action without a host ui: $action")
            callback?.onFailure(ERROR_UNSUPPORTED, "$action:fail not supported")
            return
        }
        val args = runCatching { JsonParser.parseString(dataJson.orEmpty()) as? JsonObject }.getOrNull() ?: JsonObject()
        val appId = args.get("appId")?.takeIf { it.isJsonPrimitive }?.asString
        scope.launch {
            val result = runCatching {
                val param = ClientHolder.INSTANCE.getApi(appId.orEmpty(), null).get(PATH_FRIEND_LIST)
                // The game's paging arguments pass on as they came.
                for (key in arrayOf("appId", "pageToken", "limit")) {
                    args.get(key)?.takeIf { it.isJsonPrimitive }?.let { param.addQuery(key, it.asString) }
                }
                TapHttpCall(param, TapHttpParser.SdkDefaultParser<JsonObject>(transformer = { it }), TapHttpRetry.SdkDefault(param.backoffHandler)).enqueue()
            }
            runCatching {
                result.onSuccess { callback?.onSuccess(it?.toString()) }.onFailure {
                    // A server refusal keeps its code (consent needed, not declared ...), so the game
                    // side can ask the player and retry.
                    val error = (it as? TapHttpException.ServerError)?.error
                    callback?.onFailure(error?.code?.toLong() ?: ERROR_NETWORK, error?.msg ?: it.message)
                }
            }
        }
    }

    override fun registerEventListener(callback: IRelationEventCallback?) {
        callback?.let { listeners.register(it) }
    }

    override fun unregisterEventListener(callback: IRelationEventCallback?) {
        callback?.let { listeners.unregister(it) }
    }

    private companion object {
        const val TAG = "RelationService"
        const val PATH_FRIEND_LIST = "/relation/v1/friend-list"
        const val ERROR_UNSUPPORTED = -3L
        const val ERROR_NETWORK = -1L
    }
}
