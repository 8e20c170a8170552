/*
 * Turns the outcome of a custom-message send into a reply for the waiting caller. SUCCESS reports
 * "sendCustomMessage" with no payload, since result.data is only logged. Error forwards the code
 * and a message built as "sendCustomMessage failed: " plus msg plus a space to reportError. With a
 * null handler only the log lines run, and other result subtypes are only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2

/**
 * 发送自定义消息回调适配器
 */
internal class TapOnlineBattleSendCustomMessageCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "sendCustomMessage onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("sendCustomMessage")
                TapLogger.logi("TapOnlineBattle", "sendCustomMessage SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "sendCustomMessage  errCode:${err.code}, errMsg:${err.msg}")
                handler?.reportError(err.code, "sendCustomMessage failed: ${err.msg} ")
            }
        }
    }
}
