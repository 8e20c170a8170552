package com.taptap.instantgame.capability.statistics.tapdb

import android.util.Log

import java.util.concurrent.CancellationException

// Cancellation is passed on; any other failure is only logged.
internal suspend fun runGuardedOnCreateBlock(block: suspend () -> Unit) {
    try {
        block()
    } catch (error: CancellationException) {
        // Rethrown so that cancelling the calling coroutine still stops it rather than being
        // logged as a failure.
        throw error
    } catch (error: Throwable) {
        Log.e("TapDBMainService", "TapDB service operation failed", error)
    }
}
