/*
 * Contract for controlling instant games: start or stop one by appId, stop all at once, check
 * whether one is running, clear an app's cache, and get a host commit id.
 */
package com.taptap.instantgame.capability.dependency.controller

import android.content.Context
import android.os.Bundle

interface IInstantGameController {

    fun getHostCommitId(): String

    fun isInstantGameRunning(): Boolean

    fun startInstantGame(context: Context, appId: String, bundle: Bundle? = null): Boolean

    fun stopInstantGame(context: Context, appId: String)

    fun stopAllInstantGame()

    fun deleteMiniAppCache(context: Context, appId: String)

}
