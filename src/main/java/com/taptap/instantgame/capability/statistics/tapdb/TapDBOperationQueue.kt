/*
 * Runs suspend operations through one unlimited channel, which drain empties by passing each
 * operation to a handler. Critical operations are accepted until the channel closes. Ordinary
 * events are capped: a counter of pending events is reserved before sending and released after
 * each event runs. close stops both kinds of enqueue.
 */
package com.taptap.instantgame.capability.statistics.tapdb

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel

internal class TapDBOperationQueue(
    private val maxPendingEvents: Int = DEFAULT_MAX_PENDING_EVENTS,
) {
    private val channel = Channel<suspend () -> Unit>(capacity = Channel.UNLIMITED)
    private val pendingEvents = AtomicInteger(0)
    private val closed = AtomicBoolean(false)

    init {
        require(maxPendingEvents > 0) { "maxPendingEvents must be positive" }
    }

    suspend fun drain(handler: suspend (suspend () -> Unit) -> Unit) {
        for (operation in channel) {
            handler(operation)
        }
    }

    fun enqueueCritical(operation: suspend () -> Unit): TapDBEnqueueResult =
        if (!channel.trySend(operation).isClosed) TapDBEnqueueResult.ENQUEUED
        else TapDBEnqueueResult.CLOSED

    fun enqueueEvent(operation: suspend () -> Unit): TapDBEnqueueResult {
        while (true) {
            if (closed.get()) return TapDBEnqueueResult.CLOSED
            val current = pendingEvents.get()
            if (current >= maxPendingEvents) return TapDBEnqueueResult.FULL
            // Losing the compare-and-set race restarts the loop, so the count never goes past
            // maxPendingEvents. With the default of 512, a 513th concurrent event gets FULL.
            if (!pendingEvents.compareAndSet(current, current + 1)) continue
            // Releases the reserved slot once the event has run, even if it fails.
            val wrapped: suspend () -> Unit = {
                try {
                    operation()
                } finally {
                    pendingEvents.decrementAndGet()
                }
            }
            return if (!channel.trySend(wrapped).isClosed) {
                TapDBEnqueueResult.ENQUEUED
            } else {
                // The send failed because the channel is closed, and the wrapper will never run,
                // so the reserved slot is returned here.
                pendingEvents.decrementAndGet()
                TapDBEnqueueResult.CLOSED
            }
        }
    }

    fun close() {
        closed.set(true)
        channel.close()
    }

    fun pendingEventCount(): Int = pendingEvents.get()

    companion object {
        const val DEFAULT_MAX_PENDING_EVENTS: Int = 512
    }
}
