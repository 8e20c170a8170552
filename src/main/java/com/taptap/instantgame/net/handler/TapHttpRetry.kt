package com.taptap.instantgame.net.handler

import java.io.IOException

/** Decides whether a failed attempt is tried again, and after how long. */
interface TapHttpRetry {

    /** The wait in milliseconds before the next attempt, or a negative value to give up. */
    fun retryDelayMillis(error: Throwable): Long

    /**
     * Tries again only when the request did not get through (an I/O failure), with the waits of
     * the request's backoff. An answer of the server, even an error, is final.
     */
    class SdkDefault(private val backoffHandler: TapHttpBackoff) : TapHttpRetry {
        override fun retryDelayMillis(error: Throwable): Long =
            if (error is IOException) backoffHandler.nextDelayMillis() else -1L
    }
}
