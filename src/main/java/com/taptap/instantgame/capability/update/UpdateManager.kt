/*
 * Lets the JS-bound caller check for updates, subscribe to update outcomes and restart the game.
 * onCrossMethod dispatches by method name. The ready and failed calls store their callback and
 * then, on the main scope, register one IUpdateState listener with the app's launch task. That
 * listener routes success to the ready callback and failure to the failed callback. applyUpdate
 * restarts the game after a short delay, and dispose clears both callbacks and unregisters the
 * listener.
 */
package com.taptap.instantgame.capability.update

import android.util.Log
import com.taptap.instantgame.capability.dependency.launcher.IUpdateState
import com.taptap.instantgame.capability.dependency.utils.GamePowerController
import com.taptap.instantgame.capability.launcher.LauncherBridgeProxy
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.RequestPayload
import unnamed.ThemisSdkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateManager : JsBoundObject() {
    private val scope = ThemisSdkUtils.createMainScope()

    /**
     * Set once registration succeeds, so later ready or failed calls don't add the listener twice.
     * It is guarded by this object's monitor together with isDisposed.
     */
    private var isRegisteredUpdateCallback = false

    private var isDisposed = false

    /**
     * Each onUpdateReady or onUpdateFailed call overwrites the previously stored handler, and
     * dispose nulls both.
     */
    private var onUpdateReadyHandler: CallbackDispatcher2? = null
    private var onUpdateFailedHandler: CallbackDispatcher2? = null

    private fun doApplyUpdate() {
        scope.launch {
            restartMiniApp()
        }
    }

    private fun doOnCheckForUpdate(handler: CallbackDispatcher2?) {
        Log.d(TAG, "doOnCheckForUpdate: ")
        scope.launch {
            // runCatching swallows any failure while reading the page or the launch task; in that
            // case the callback is simply not invoked.
            runCatching {
                val appId = page.appInfo.appId
                val hasUpdate = if (appId != null) {
                    LauncherBridgeProxy.INSTANCE.getLaunchTask(appId)?.hasUpdate() == true
                } else {
                    false
                }
                // For example, with an update pending the payload is the literal string
                // [{hasUpdate: true}]. A null appId or a missing launch task yields false.
                handler?.invokeCallback("[{hasUpdate: $hasUpdate}]")
            }
        }
    }

    private fun doOnUpdateReady(onUpdateReadyHandler: CallbackDispatcher2?) {
        Log.d(TAG, "doOnUpdateReady: ")
        this@UpdateManager.onUpdateReadyHandler = onUpdateReadyHandler
        scope.launch {
            observeUpdate()
        }
    }

    private fun doOnUpdateFailed(onUpdateFailedHandler: CallbackDispatcher2?) {
        Log.d(TAG, "doOnUpdateFailed: ")
        this@UpdateManager.onUpdateFailedHandler = onUpdateFailedHandler
        scope.launch {
            observeUpdate()
        }
    }

    /**
     * Shares its lock with dispose, so the listener is not registered once isDisposed is set. If
     * the appId or launch task is missing, the flag stays false and a later call tries again.
     */
    @Synchronized
    private fun observeUpdate() {
        if (!isRegisteredUpdateCallback && !isDisposed) {
            val appId = page.appInfo.appId
            if (appId != null) {
                LauncherBridgeProxy.INSTANCE.getLaunchTask(appId)?.let {
                    it.registerUpdateCallback(updateCallback)
                    isRegisteredUpdateCallback = true
                }
            }
        }
    }

    private val updateCallback = object : IUpdateState {
        override fun onUpdateStateChanged(succeed: Boolean) {
            if (succeed) {
                onDownloadSucceed()
            } else {
                onDownloadFailed()
            }
        }
    }

    private suspend fun restartMiniApp() {
        // Waits 300 ms, then restarts on Main. A null or empty appId skips the restart.
        delay(300)
        withContext(Dispatchers.Main) {
            page.appInfo.appId?.takeIf { it.isNotEmpty() }?.let { appId ->
                GamePowerController.INSTANCE.restartGame(
                    page.appInfo.gameType,
                    appId
                )
            }
        }
    }

    override fun dispose() {
        onUpdateReadyHandler = null
        onUpdateFailedHandler = null
        // Reading the flag under the same lock that sets isDisposed means one of two things.
        // Either observeUpdate registered before this point and is unregistered below, or it will
        // see isDisposed and skip.
        val registered = synchronized(this) {
            isDisposed = true
            isRegisteredUpdateCallback
        }
        if (registered) {
            scope.launch {
                val appId = page.appInfo.appId
                if (appId != null) {
                    LauncherBridgeProxy.INSTANCE.getLaunchTask(appId)
                        ?.unRegisterUpdateCallback(updateCallback)
                }
            }
        }
        super.dispose()
    }

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        val callback = param.parsedResult
        when (param.method) {
            // Other method names are ignored, and every call returns the empty result immediately
            // while its work runs asynchronously.
            M_APPLY_UPDATE -> doApplyUpdate()
            M_ON_CHECK_FOR_UPDATE -> doOnCheckForUpdate(callback)
            M_ON_UPDATE_READY -> doOnUpdateReady(callback)
            M_ON_UPDATE_FAILED -> doOnUpdateFailed(callback)
        }

        return CrossResult.EMPTY
    }

    fun onDownloadSucceed() {
        onUpdateReadyHandler?.invokeCallback(null)
    }

    fun onDownloadFailed() {
        onUpdateFailedHandler?.invokeCallback(null)
    }

    companion object {
        private const val TAG = "miniapp_update"

        private const val M_APPLY_UPDATE = "applyUpdate"
        private const val M_ON_CHECK_FOR_UPDATE = "onCheckForUpdate"
        private const val M_ON_UPDATE_READY = "onUpdateReady"
        private const val M_ON_UPDATE_FAILED = "onUpdateFailed"
    }
}
