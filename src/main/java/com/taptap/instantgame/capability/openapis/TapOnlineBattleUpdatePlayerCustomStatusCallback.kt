/*
 * Reports the outcome of a player custom-status update to the handler under
 * "updatePlayerCustomStatus". A success result calls success, and an error result calls
 * reportError with the error's code and a prefixed message. A null handler leaves only the log
 * lines.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger

import unnamed.CallbackDispatcher2

internal class TapOnlineBattleUpdatePlayerCustomStatusCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "updatePlayerCustomStatus onResult: $result")
        // A result that matches neither branch gets only the log line above it.
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("updatePlayerCustomStatus")
                TapLogger.logi("TapOnlineBattle", "updatePlayerCustomStatus SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val errorInfo = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "updatePlayerCustomStatus  errCode:${errorInfo.code}, errMsg:${errorInfo.msg}")
                // The code is passed unchanged; for msg "denied" the text becomes
                // "updatePlayerCustomStatus failed: denied".
                handler?.reportError(errorInfo.code, "updatePlayerCustomStatus failed: ${errorInfo.msg}")
            }
        }
    }
}
