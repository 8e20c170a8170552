/*
 * Reports the outcome of a frame-sync start to the handler under the name "startFrameSync". A
 * success result calls success, and an error result calls reportError. The logs use the word
 * startBattle, so log lines and handler names differ.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2

internal class TapOnlineBattleStartBattleCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "startBattle onResult: $result")
        // A result that matches neither branch is only logged, and the handler gets no call.
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("startFrameSync")
                TapLogger.logi("TapOnlineBattle", "startBattle SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val errorInfo = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "startBattle  errCode:${errorInfo.code}, errMsg:${errorInfo.msg}")
                // The error code is passed unchanged, and the message gets the prefix
                // "startFrameSync failed: " in front of errorInfo.msg.
                handler?.reportError(errorInfo.code, "startFrameSync failed: ${errorInfo.msg}")
            }
        }
    }
}
