/*
 * Maps each element of the sequence's source through its function only as next is called; the
 * source iterator is taken once at construction, hasNext defers to it, and removal is always
 * refused.
 */
package unnamed;

import java.util.Iterator;

public final class TransformingIterator implements Iterator, IteratorMarker {

    public final MappedSequence sequence;

    public final Iterator iterator;

    public TransformingIterator(MappedSequence sequence) {
        this.sequence = sequence;
        this.iterator = sequence.b.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.sequence.c.invoke(this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
