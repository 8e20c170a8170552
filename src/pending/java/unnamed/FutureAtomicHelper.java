/*
 * Supplies the atomic field operations that AudioHeaderParser2 declares for SettableFuture and
 * Waiter, using the five field updaters passed in. Waiter links and threads are written with
 * lazySet, while listeners, value and waiters change only through compare-and-set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class FutureAtomicHelper extends AudioHeaderParser2 {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater waiterNextUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public FutureAtomicHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater waiterNextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.waiterNextUpdater = waiterNextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override // unnamed.AudioHeaderParser2
    public final void setNext(Waiter waiter, Waiter waiter2) {
        // lazySet gives an ordered store that other threads may see late, cheaper than a volatile
        // write.
        this.waiterNextUpdater.lazySet(waiter, waiter2);
    }

    @Override // unnamed.AudioHeaderParser2
    public final void setThread(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }

    @Override // unnamed.AudioHeaderParser2
    public final boolean casListeners(SettableFuture future, Listener listener, Listener listener2) {
        // Retries while the field still holds the expected listener and returns false once it
        // holds anything else; e.g. expected A with field A swapped to B returns true, but if
        // another thread already set C it returns false.
        while (!this.listenersUpdater.compareAndSet(future, listener, listener2)) {
            if (this.listenersUpdater.get(future) != listener) {
                return false;
            }
        }
        return true;
    }

    @Override // unnamed.AudioHeaderParser2
    public final boolean casValue(SettableFuture future, Object obj, Object obj2) {
        // Same retry rule for the value field.
        while (!this.valueUpdater.compareAndSet(future, obj, obj2)) {
            if (this.valueUpdater.get(future) != obj) {
                return false;
            }
        }
        return true;
    }

    @Override // unnamed.AudioHeaderParser2
    public final boolean casWaiters(SettableFuture future, Waiter waiter, Waiter waiter2) {
        // Same retry rule for the waiters field.
        while (!this.waitersUpdater.compareAndSet(future, waiter, waiter2)) {
            if (this.waitersUpdater.get(future) != waiter) {
                return false;
            }
        }
        return true;
    }
}
