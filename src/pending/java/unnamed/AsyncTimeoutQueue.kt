/*
 * Keeps pending timeout nodes in a shared 1-based heap that a watchdog thread drains. The first
 * enqueue creates the idle sentinel and starts a daemon watchdog, then each insert sifts the node
 * up. takeNext waits on the shared condition until the head is due and removes it. It returns null
 * when the caller should simply retry, or the sentinel once the queue has stayed empty for the
 * idle timeout.
 */
package unnamed

import java.util.concurrent.TimeUnit

class AsyncTimeoutQueue {
        fun enqueue(node: AsyncTimeout) {
            if (AsyncTimeout.idleSentinel == null) {
                AsyncTimeout.idleSentinel = AsyncTimeout()
                WatchdogThread("Okio Watchdog").apply { isDaemon = true; start() }
            }
            node.setTimeoutAt()
            val queue = AsyncTimeout.queue
            // 1-based heap: grow the backing array when full, then sift the node up
            val newSize = queue.size + 1
            queue.size = newSize
            val array = queue.array
            // Slot 0 is unused, so a length-8 array holds indices 1–7. The eighth insert gives
            // newSize 8 and doubles the array to 16.
            if (newSize == array.size) {
                val grown = arrayOfNulls<AsyncTimeout>(newSize * 2)
                array.copyInto(grown)
                queue.array = grown
            }
            queue.siftUp(node, newSize)
            // Waking is needed only when the new node became the head, because that changes how
            // long takeNext should wait.
            if (node.index == 1) AsyncTimeout.condition.signal()
        }

    companion object {
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeNext(): AsyncTimeout? {
            val head = AsyncTimeout.queue.array[1]
            if (head == null) {
                val start = System.nanoTime()
                AsyncTimeout.condition.await(AsyncTimeout.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                // The sentinel is returned only if the queue is still empty and the full idle time
                // has passed. An earlier wakeup returns null.
                return if (AsyncTimeout.queue.array[1] == null && System.nanoTime() - start >= AsyncTimeout.IDLE_TIMEOUT_NANOS)
                    AsyncTimeout.idleSentinel else null
            }
            val waitNanos = head.remainingNanos(System.nanoTime())
            // A head that is not yet due only shortens the wait; the caller must call again to
            // take it.
            if (waitNanos > 0L) { AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS); return null }
            AsyncTimeout.queue.remove(head)
            head.state = 2
            return head
        }
    }
}
