/*
 * Logs the outcome of the disconnect request that OnlineBattleSdkMgr.signOut registers under a
 * request id. A success logs its payload at info level and an error logs its code and message at
 * error level. Any other result type is logged only by the first line.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle

import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.IOnlineBattleApiCallback
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackResult
import com.taptap.instantgame.net.log.TapLogger

class SignOutCallback : IOnlineBattleApiCallback<OnlineBattleCallbackResult> {
    override fun onResult(result: OnlineBattleCallbackResult) {
        TapLogger.logi(OnlineBattleSdkMgr.TAG, "disconnect onResult: $result")
        if (result is OnlineBattleCallbackResult.SUCCESS<*>) {
            TapLogger.logi(OnlineBattleSdkMgr.TAG, "disconnect SUCCESS : ${result.data}")
        } else if (result is OnlineBattleCallbackResult.Error) {
            val errCode = result.errorInfo.code
            val errMsg = result.errorInfo.msg
            TapLogger.loge(OnlineBattleSdkMgr.TAG, "disconnect  errCode:$errCode, errMsg:$errMsg")
        }
    }
}
