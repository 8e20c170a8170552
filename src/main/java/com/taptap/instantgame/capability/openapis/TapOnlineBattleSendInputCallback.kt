/*
 * Turns the result of a frame-input send into a report on the handler. A success result calls
 * success with the name "sendFrameInput", and an error result calls reportError with the error's
 * code and message. Every result is logged first, and a null handler leaves only the logs.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2

internal class TapOnlineBattleSendInputCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "sendInput onResult: $result")
        // A result that matches neither branch is only logged.
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("sendFrameInput")
                TapLogger.logi("TapOnlineBattle", "sendInput SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val errorInfo = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "sendInput  errCode:${errorInfo.code}, errMsg:${errorInfo.msg}")
                // For code 7 and msg "timeout", the handler gets reportError(7, "sendFrameInput
                // failed: timeout"); the code passes through unchanged.
                handler?.reportError(errorInfo.code, "sendFrameInput failed: ${errorInfo.msg}")
            }
        }
    }
}
