/*
 * Turns the outcome of a disconnect request into a reply for the waiting caller. SUCCESS is
 * reported under "disconnect" with no payload, because result.data only reaches the log. Error
 * forwards the code and a message prefixed with "disconnect failed: " to reportError. A null
 * handler leaves only the log lines, and results of other subtypes are only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2

/**
 * 断开连接回调适配器
 */
internal class TapOnlineBattleDisconnectCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "disconnect onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("disconnect")
                TapLogger.logi("TapOnlineBattle", "disconnect SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "disconnect  errCode:${err.code}, errMsg:${err.msg}")
                handler?.reportError(err.code, "disconnect failed: ${err.msg}")
            }
        }
    }
}
