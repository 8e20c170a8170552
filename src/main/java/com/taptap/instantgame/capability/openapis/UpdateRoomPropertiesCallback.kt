/*
 * Turns the result of an online-battle room-properties update into a call on a CallbackDispatcher2
 * handler: every result is logged, then either a success named "updateRoomProperties" or the error
 * code and message is passed on. With a null handler, results are only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2

class UpdateRoomPropertiesCallback(private val handler: CallbackDispatcher2?) :
    IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi(
            "TapOnlineBattle", "UpdateRoomProperties onResult: $result"
        )
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                // Only the success signal reaches the handler; result.data is just logged.
                handler?.success("updateRoomProperties")
                TapLogger.logi(
                    "TapOnlineBattle", "UpdateRoomProperties SUCCESS : ${result.data}"
                )
            }

            is OnlineBattleCallbackResult.Error -> {
                val errorInfo = result.errorInfo
                TapLogger.loge(
                    "TapOnlineBattle",
                    "UpdateRoomProperties  errCode:${errorInfo.code}, errMsg:${errorInfo.msg}"
                )
                // The error code passes through unchanged; only the message gets a prefix, so msg
                // "timeout" becomes "updateRoomProperties failed: timeout".
                handler?.reportError(
                    errorInfo.code, "updateRoomProperties failed: ${errorInfo.msg}"
                )
            }
        }

    }
}
