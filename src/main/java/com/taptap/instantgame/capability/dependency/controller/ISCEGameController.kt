/*
 * Contract for starting, stopping and deleting caches of SCE and DradaBex games, keyed by
 * miniAppId or appId. It also includes a size query for installed DradaBex games that answers
 * through a callback.
 */
package com.taptap.instantgame.capability.dependency.controller

import android.content.Context
import android.os.Bundle

interface ISCEGameController {

    fun startSCEGame(context: Context, miniAppId: String, extra: Bundle? = null): Boolean

    fun stopSCEGame(context: Context, miniAppId: String, isCurApp: Boolean? = null)

    fun deleteSCEOrDradaBexAppCacheByLaunchParams(context: Context, appId: String)

    /**
     * The default implementation only calls back at once with false and a message. Implementers
     * must override it for a real result.
     */
    fun deleteSCEOrDradaBexAppCacheByLaunchParams(
        context: Context,
        appId: String,
        callback: (isSuccess: Boolean, msg: String?) -> Unit
    ) {
        callback(false, "delete result callback is unsupported")
    }

    fun deleteSCEAppCache(context: Context, appId: String)

    fun deleteDradaBexAppCache(context: Context, appId: String)


    fun getInstalledDradaBexGameSizes(context: Context, list: List<String> , callback: (Any?) -> Unit)

}
