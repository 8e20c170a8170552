/*
 * Issues numeric request ids and keeps one pending callback per id, so a result that arrives later
 * reaches the caller that registered it. Callers call generateRequestId, then registerCallback,
 * and onCallback removes the entry before invoking it, so a registered callback fires at most
 * once.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher

import com.taptap.instantgame.net.log.TapLogger
import java.util.concurrent.ConcurrentHashMap

object OnlineBattleCallbackDispatcher {
    private var currentId = 1L
    private val requestCallbackMap = ConcurrentHashMap<Long, IOnlineBattleApiCallback<OnlineBattleCallbackResult>>()

    private const val TAG = "OnlineBattleCallbackDispatcher"

    @Synchronized
    fun generateRequestId(): Long {
        currentId++
        if (currentId == Long.MAX_VALUE) {
            currentId = 1L
        }
        return currentId
    }

    fun onCallback(requestId: Long, result: OnlineBattleCallbackResult) {
        val callback = requestCallbackMap.remove(requestId)
        if (callback == null) {
            TapLogger.loge(TAG, "onCallBack error: callback is null $requestId")
            return
        }

        callback.onResult(result)
    }

    fun registerCallback(requestId: Long, callback: IOnlineBattleApiCallback<OnlineBattleCallbackResult>) {
        requestCallbackMap[requestId] = callback
    }
}
