/*
 * Hands out reusable RequestFilter slots from a growable array, guarded by the instance lock.
 * acquireSlot builds the array through createSlotArray on first use and doubles it once count
 * reaches its size. It then scans round-robin from nextIndex, creating slots on demand, until one
 * accepts allocate. releaseSlot frees the slot under the lock and then resumes the continuations
 * the slot returns, outside the lock. count tracks slots that have been handed out and not yet
 * released.
 */
package unnamed

import java.util.Arrays
import kotlin.coroutines.Continuation

abstract class SlotAllocator {
    @JvmField
    var slots: Array<RequestFilter?>? = null

    @JvmField
    var count: Int = 0

    @JvmField
    var nextIndex: Int = 0

    fun acquireSlot(): RequestFilter {
        var slot: RequestFilter
        synchronized(this) {
            var current = slots
            if (current == null) {
                // initialize lazily
                current = createSlotArray()
                slots = current
            } else if (count >= current.size) {
                // grow when needed
                current = Arrays.copyOf(current, current.size * 2)
                slots = current
            }
            var i = nextIndex
            // search unused slot
            do {
                var candidate = current[i]
                if (candidate == null) {
                    candidate = createSlot()
                    current[i] = candidate
                }
                slot = candidate
                i++
                if (i >= current.size) {
                    i = 0
                }
            } while (!slot.allocate(this))
            // next search will start from the next one
            nextIndex = i
            count++
        }
        return slot
    }

    fun releaseSlot(slot: RequestFilter) {
        val handlers: Array<Continuation<Unit>?>
        synchronized(this) {
            // reset search index to zero
            if (--count == 0) {
                nextIndex = 0
            }
            handlers = slot.freeAndSetResuming(this)
        }
        // resume outside of the lock
        for (cont in handlers) {
            cont?.resumeWith(Result.success(Unit))
        }
    }

    abstract fun createSlot(): RequestFilter

    abstract fun createSlotArray(): Array<RequestFilter?>
}
