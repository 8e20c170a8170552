package com.taptap.instantgame.net.bean

/** The data of an envelope whose success is false. */
data class TapHttpResponseError(
    val code: Int? = null,
    val msg: String? = null,
    val error: String? = null,
    val errorMetadata: ErrorMetadata? = null
) {
    /** The error codes the server gives for the game's JS API. */
    data class ErrorMetadata(
        val jsapiErrcode: String? = null,
        val jsapiErrno: String? = null
    )
}
