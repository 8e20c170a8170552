/*
 * Launches suspend blocks as coroutines in the shared game client scope, on the IO or main
 * dispatcher, and returns each launched Job.
 */
package com.taptap.instantgame.net.extentions

import com.taptap.instantgame.net.TapInstantGameNetApiKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun runAsync(block: suspend () -> Unit) = TapInstantGameNetApiKt.getGameClientScope().launch(Dispatchers.IO) { block() }

fun runOnMain(block: suspend () -> Unit) = runOnMainWithDelay(0, block)

fun runOnMainWithDelay(delayMillis: Long, block: suspend () -> Unit) = TapInstantGameNetApiKt.getGameClientScope().launch(Dispatchers.Main) {
    // A zero or negative delay returns at once, so runOnMain only dispatches to the main thread.
    delay(delayMillis)
    block()
}
