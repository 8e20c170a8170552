/*
 * Turns the outcome of a leave-room request into a reply for the waiting caller. SUCCESS reports
 * "leaveRoom" without a payload, and result.data appears only in the log. Error forwards the code
 * and a message prefixed with "leaveRoom failed: " to reportError. If handler is null, only the
 * log lines run, and any other result subtype is only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2

/**
 * 离开房间回调适配器
 */
internal class TapOnlineBattleLeaveRoomCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "leaveRoom onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("leaveRoom")
                TapLogger.logi("TapOnlineBattle", "leaveRoom SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "leaveRoom  errCode:${err.code}, errMsg:${err.msg}")
                handler?.reportError(err.code, "leaveRoom failed: ${err.msg}")
            }
        }
    }
}
