/*
 * Implements the ResourceUtils2 field operations for an AbstractFuture by locking on the future
 * itself instead of using atomic primitives. Each compare-and-set method writes the new value and
 * returns true only if the field currently holds the very same object as expected. The two lookup
 * methods swap the listeners or waiters stack for its empty marker and return what was there
 * before. The two node setters write plain fields without taking a lock.
 */
package unnamed;

public final class CasFieldAccessor extends ResourceUtils2 {
    @Override
    public final boolean matchesRecords(AbstractFuture abstractFuture, QueueState queueState, QueueState queueState2) {
        synchronized (abstractFuture) {
            if (abstractFuture.listeners != queueState) {
                return false;
            }
            abstractFuture.listeners = queueState2;
            return true;
        }
    }

    @Override
    public final boolean matchesValues(AbstractFuture abstractFuture, Object obj, Object obj2) {
        synchronized (abstractFuture) {
            if (abstractFuture.value != obj) {
                return false;
            }
            abstractFuture.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean matchesItems(AbstractFuture abstractFuture, ThreadQueueNode threadQueueNode, ThreadQueueNode threadQueueNode2) {
        synchronized (abstractFuture) {
            if (abstractFuture.waiters != threadQueueNode) {
                return false;
            }
            abstractFuture.waiters = threadQueueNode2;
            return true;
        }
    }

    @Override
    public final QueueState lookupRecord(AbstractFuture abstractFuture) {
        QueueState queueState;
        // If the field already holds EMPTY it is left as is, and EMPTY is returned.
        QueueState queueState2 = QueueState.EMPTY;
        synchronized (abstractFuture) {
            queueState = abstractFuture.listeners;
            if (queueState != queueState2) {
                abstractFuture.listeners = queueState2;
            }
        }
        return queueState;
    }

    @Override
    public final ThreadQueueNode lookupItem(AbstractFuture abstractFuture) {
        ThreadQueueNode threadQueueNode;
        // Same swap as lookupRecord, with SENTINEL as the empty marker for the waiters stack.
        ThreadQueueNode threadQueueNode2 = ThreadQueueNode.SENTINEL;
        synchronized (abstractFuture) {
            threadQueueNode = abstractFuture.waiters;
            if (threadQueueNode != threadQueueNode2) {
                abstractFuture.waiters = threadQueueNode2;
            }
        }
        return threadQueueNode;
    }

    @Override
    public final void linkItems(ThreadQueueNode threadQueueNode, ThreadQueueNode threadQueueNode2) {
        threadQueueNode.next = threadQueueNode2;
    }

    @Override
    public final void bindToThread(ThreadQueueNode threadQueueNode, Thread thread) {
        threadQueueNode.owner = thread;
    }
}
