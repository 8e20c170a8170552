/*
 * Forwards a running game's lifecycle events to OnlineBattleSdkMgr, keyed by the game's app id.
 * Pause maps to onBackground, resume maps to onForeground, and both destroy and game restart sign
 * the game out. Each handler first checks the id; if it is null or empty, it logs an error and
 * does nothing.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle

import com.taptap.instantgame.capability.dependency.onlinebattle.IOnlineBattleController
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.net.log.TapLogger

class OnlineBattleController(
    private val getGameInfo: () -> IRunningGameInfo
) : IOnlineBattleController {

    companion object {
        private const val TAG = "OnlineBattleController"
    }

    /**
     * Read once, on first use, and then kept for the controller's lifetime, so getGameInfo is
     * never called again even when the first id was null.
     */
    private val miniAppId by lazy {
        getGameInfo.invoke().appId
    }

    override fun onDestroy() {
        if (miniAppId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "onDestroy miniAppId is null or empty")
            return
        }
        TapLogger.logd(TAG, "onDestroy miniAppId = $miniAppId")
        miniAppId?.let { OnlineBattleSdkMgr.signOut(it) }
    }

    override fun onPause() {
        if (miniAppId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "onPause miniAppId is null or empty")
            return
        }
        miniAppId?.let { OnlineBattleSdkMgr.onBackground(it) }

    }

    override fun onRestartGame() {
        if (miniAppId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "onRestartGame miniAppId is null or empty")
            return
        }
        TapLogger.logd(TAG, "onRestartGame miniAppId = $miniAppId")
        miniAppId?.let { OnlineBattleSdkMgr.signOut(it) }
    }

    override fun onResume() {
        if (miniAppId.isNullOrEmpty()) {
            TapLogger.loge(TAG, "onResume miniAppId is null or empty")
            return
        }
        miniAppId?.let { OnlineBattleSdkMgr.onForeground(it) }
    }
}
