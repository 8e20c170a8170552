/*
 * Owns the process-wide state of the native online-battle SDK: it loads the native library, builds
 * a JSON config, initializes the SDK and then forwards lifecycle and sign-out calls. checkInit
 * must succeed before the other calls do anything. onForeground, onBackground, finalize and
 * signOut each read initResult, and they log and return when it is null or unsuccessful. checkInit
 * and finalize are synchronized on this object.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle

import com.taptap.instantgame.capability.openapis.onlinebattle.data.OnlineBattleInitResult
import com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher.OnlineBattleCallbackDispatcher
import com.taptap.instantgame.net.TapTapKit
import com.taptap.instantgame.net.log.TapLogger
import com.taptap.minigame.onlinebattle.internal.TapOnlineBattleRemote
import org.json.JSONObject
import unnamed.FileHelper

object OnlineBattleSdkMgr {
    internal const val TAG = "OnlineBattleSdkMgr"

    /**
     * Null until checkInit runs; after that it holds the last result, whether successful or not.
     * It is volatile so the unsynchronized lifecycle methods see the value that checkInit wrote.
     */
    @Volatile
    private var initResult: OnlineBattleInitResult? = null
    /**
     * Set only after System.loadLibrary returns normally, so a failed load is attempted again on
     * the next checkInit.
     */
    private var isLibraryLoaded = false



    private fun buildSafeJsonConfig(
        fileHelper: FileHelper,
        runtimeVersion: String,
        tapAppVersion: String,

        ): String {
        return try {
            val dataDir = fileHelper.getDataDir()
            // Picks the region code from isRND() and regionType, where a null from isRND counts as
            // false. isRND false with regionType 1 gives 1; isRND true with regionType 0 gives 2,
            // and with regionType 1 gives 3. Any other combination, such as isRND false with
            // regionType 0, gives 0.
            val region = when {
                (!(TapTapKit.INSTANCE.isRND().invoke() == true) && TapTapKit.INSTANCE.regionType == 1) -> 1
                ((TapTapKit.INSTANCE.isRND().invoke() == true) && TapTapKit.INSTANCE.regionType == 0) -> 2
                ((TapTapKit.INSTANCE.isRND().invoke() == true) && TapTapKit.INSTANCE.regionType == 1) -> 3
                else -> 0
            }

            val config = JSONObject().apply {
                put("region", region)
                put("logToConsole", 1)
                put("logLevel", 3)
                put("dataDir", dataDir)
                put("ua", "${"TapTap-Android"}/$tapAppVersion")
                put("lang", "zh-CN")

                put("runtimeVer", runtimeVersion)
            }
            config.toString()
        } catch (e: Throwable) {
            throw e
        }
    }

    private fun initOnlineBattle(
        fileHelper: FileHelper,
        runtimeVersion: String,
        tapAppVersion: String
    ): OnlineBattleInitResult {
        val localManager =
            buildSafeJsonConfig(
                fileHelper = fileHelper,
                runtimeVersion = runtimeVersion,
                tapAppVersion = tapAppVersion
            )

        TapLogger.logd(TAG, "Online Battle init config: $localManager")
        // A negative return is treated as failure and kept as errCode; zero or any positive value
        // counts as success, with no code or message.
        val initResult = TapOnlineBattleRemote.initialize(localManager)
        if (initResult < 0) {
            TapLogger.loge(TAG, "Online Battle initialization failed with error code: $initResult")
            return OnlineBattleInitResult(
                false,
                initResult,
                "Online Battle initialization failed with error code: $initResult"
            )
        }
        return OnlineBattleInitResult(true, null, null)
    }

    private fun loadNativeLibrary() {
        if (isLibraryLoaded) {
            TapLogger.logi(TAG, "Native library already loaded, skipping load.")
            return
        }
        // Load errors are only logged, and checkInit goes on to call initialize either way.
        try {
            System.loadLibrary("onlinebattle_sdk")
            isLibraryLoaded = true
        } catch (e: Throwable) {
            TapLogger.logi(TAG, "loadNativeLibrary error ${e.message}")
        }
    }

    @Synchronized
    fun checkInit(
        fileHelper: FileHelper,
        hostRuntimeVersion: String,
        tapAppVersion: String
    ): OnlineBattleInitResult {
        // 1. Check current memory state (Thread-safe)
        val currentState = initResult
        // Only a successful result short-circuits. After a failure, each call retries the library
        // load and initialization and overwrites initResult.
        if (currentState != null && currentState.success) {
            TapLogger.logd(TAG, "TapOnlineBattle already initialized")
            return currentState
        }

        // 2. Load Native Library
        loadNativeLibrary()

        // 3. Initialize Online Battle SDK
        val currResult: OnlineBattleInitResult =
            initOnlineBattle(fileHelper, hostRuntimeVersion, tapAppVersion)
        initResult = currResult
        return currResult
    }


    fun onForeground(miniAppId: String) {
        val currState = initResult
        if (currState == null || !currState.success) {
            TapLogger.logd(
                TAG,
                "onForeground error: OnlineBattle Sdk not initialized, don't need to onForeground"
            )
            return
        }
        TapOnlineBattleRemote.onForeground(miniAppId)
    }

    fun onBackground(miniAppId: String) {
        val currState = initResult
        if (currState == null || !currState.success) {
            TapLogger.logd(
                TAG,
                "onBackground error: OnlineBattle Sdk not initialized, don't need to onBackground"
            )
            return
        }
        TapOnlineBattleRemote.onBackground(miniAppId)
    }

    /**
     * Synchronized like checkInit, so it cannot run while initialization is in progress.
     */
    @Synchronized
    fun finalize() {
        val currState = initResult
        if (currState == null || !currState.success) {
            TapLogger.loge(
                TAG,
                "finalize error: OnlineBattle Sdk not initialized, don't need to finalize"
            )
            return
        }
        TapOnlineBattleRemote.finalize()
    }

    fun signOut(miniAppId: String) {
        val currState = initResult
        if (currState == null || !currState.success) {
            TapLogger.logi(
                TAG,
                "signOut error: OnlineBattle Sdk not initialized, don't need to sign out"
            )
            return
        }
        // The callback is registered under the new request id before disconnect is issued with
        // that id, so it is already in place by the time the request exists.
        val requestId = OnlineBattleCallbackDispatcher.generateRequestId()
        OnlineBattleCallbackDispatcher.registerCallback(
            requestId,
            SignOutCallback()
        )
        TapOnlineBattleRemote.disconnect(requestId, miniAppId)
    }
}
