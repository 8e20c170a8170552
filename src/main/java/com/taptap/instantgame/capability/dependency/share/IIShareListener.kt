package com.taptap.instantgame.capability.dependency.share

/**
 * Told when a share started from the menu or share dialog ends. The type is the ShareType name; a
 * failure may carry an error message.
 */
interface IIShareListener {
    fun onShareComplete(shareType: String, success: Boolean, errorMsg: String? = null)
}
