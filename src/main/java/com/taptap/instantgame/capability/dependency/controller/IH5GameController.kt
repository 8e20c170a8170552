/*
 * Contract for starting, stopping and clearing cached data of H5 games by appId. Starting returns
 * a Boolean result.
 */
package com.taptap.instantgame.capability.dependency.controller

import android.content.Context
import android.os.Bundle

interface IH5GameController {

    fun startH5Game(context: Context, appId: String, extra: Bundle? = null): Boolean

    fun stopH5Game(context: Context, appId: String)

    fun deleteH5AppCache(
        context: Context,
        appId: String,
        launchParams: String
    )
}
