/*
 * Holds the outcome of a mini-app delete: a status, an optional message and a success flag.
 */
package com.taptap.game.launcher.bean

data class DeleteMiniAppResult(
    val status: DeleteMiniAppStatus,
    val errorMessage: String? = null
) {
    /**
     * 状态为 SUCCESS 时为 true。
     */
    val success: Boolean
        get() = status == DeleteMiniAppStatus.SUCCESS
}
