/*
 * Turns the outcome of a kick-player request into a reply for the waiting caller. SUCCESS reports
 * "kickRoomPlayer" with no payload, since result.data is only logged. Error forwards the code and
 * a "kickRoomPlayer failed: " message to reportError. A null handler means only logging happens,
 * and results that are neither SUCCESS nor Error are only logged.
 */
package com.taptap.instantgame.capability.openapis

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.capability.utils.success
import com.taptap.instantgame.net.log.TapLogger
import unnamed.CallbackDispatcher2

/**
 * 踢出房间玩家回调适配器
 */
internal class TapOnlineBattleKickRoomPlayerCallback(
    private val handler: CallbackDispatcher2?
) : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {

    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi("TapOnlineBattle", "kickRoomPlayer onResult: $result")
        when (result) {
            is OnlineBattleCallbackResult.SUCCESS<*> -> {
                handler?.success("kickRoomPlayer")
                TapLogger.logi("TapOnlineBattle", "kickRoomPlayer SUCCESS : ${result.data}")
            }
            is OnlineBattleCallbackResult.Error -> {
                val err = result.errorInfo
                TapLogger.loge("TapOnlineBattle", "kickRoomPlayer  errCode:${err.code}, errMsg:${err.msg}")
                handler?.reportError(err.code, "kickRoomPlayer failed: ${err.msg}")
            }
        }
    }
}
