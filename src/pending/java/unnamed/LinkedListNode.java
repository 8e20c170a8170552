/*
 * A node in a doubly linked list. Its next and prev links are read and written atomically through
 * field updaters, so nodes can be unlinked while other threads use the list. Subclasses decide
 * through isRemoved when a node counts as removed. removeNode then joins this node's nearest live
 * predecessor and successor. A next link equal to ApiException3.REMOVED reads as having no next
 * node.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LinkedListNode {

    /**
     * Holds the next node, the REMOVED marker or null; read through getNextNode.
     */
    private volatile Object _next$volatile = null;

    private volatile Object _prev$volatile;
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_next$volatile");
    public static final AtomicReferenceFieldUpdater prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "_prev$volatile");

    /**
     * The given segment becomes the initial prev link.
     */
    public LinkedListNode(Segment segment) {
        this._prev$volatile = segment;
    }

    public final void clearPrev() {
        prevUpdater.set(this, null);
    }

    public final LinkedListNode getNextNode() {
        Object obj = nextUpdater.get(this);
        if (obj == ApiException3.REMOVED) {
            return null;
        }
        return (LinkedListNode) obj;
    }

    /**
     * Does nothing on the last node, so the tail is never unlinked. Otherwise it repeats until
     * neither the chosen predecessor nor the chosen successor has been removed in the meantime.
     */
    public final void removeNode() {
        if (getNextNode() == null) {
            return;
        }
        LinkedListNode linkedListNode;
        LinkedListNode nextNode;
        do {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = prevUpdater;
            // Skip removed predecessors
            linkedListNode = (LinkedListNode) atomicReferenceFieldUpdater.get(this);
            while (linkedListNode != null && linkedListNode.isRemoved()) {
                linkedListNode = (LinkedListNode) atomicReferenceFieldUpdater.get(linkedListNode);
            }
            nextNode = getNextNode();
            Intrinsics.checkNotNull(nextNode);
            // Skip removed successors, stopping at the last node
            while (nextNode.isRemoved()) {
                LinkedListNode afterNext = nextNode.getNextNode();
                if (afterNext == null) {
                    break;
                }
                nextNode = afterNext;
            }
            // Retries the CAS until it succeeds. The successor's prev is pointed at the live
            // predecessor, but a prev that is already null stays null.
            Object obj = atomicReferenceFieldUpdater.get(nextNode);
            while (!CommonUtils.compareAndReplace(atomicReferenceFieldUpdater, nextNode, obj, (LinkedListNode) obj == null ? null : linkedListNode)) {
                obj = atomicReferenceFieldUpdater.get(nextNode);
            }
            // A null predecessor means there is no live node before this one, so no next link
            // needs redirecting.
            if (linkedListNode != null) {
                nextUpdater.set(linkedListNode, nextNode);
            }
        } while (nextNode.isRemoved() && nextNode.getNextNode() != null || linkedListNode != null && linkedListNode.isRemoved());
    }

    public abstract boolean isRemoved();
}
