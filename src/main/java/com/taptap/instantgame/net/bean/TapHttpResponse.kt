package com.taptap.instantgame.net.bean

/** The server's envelope: success, its clock in seconds, and the data or the error. */
data class TapHttpResponse<T>(
    val success: Boolean = false,
    val now: Int? = null,
    val data: T? = null
)
