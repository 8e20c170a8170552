/*
 * An iterator adapter that passes each element of a backing iterator through transform. hasNext
 * and remove go straight to the source.
 */
package unnamed;

import java.util.Iterator;

public abstract class TransformIterator implements Iterator {
    public final Iterator source;

    public abstract Object transform(Object obj);

    public TransformIterator(Iterator backingIterator) {
        // A null backing iterator fails here with NullPointerException.
        backingIterator.getClass();
        this.source = backingIterator;
    }

    @Override
    public final boolean hasNext() {
        return this.source.hasNext();
    }

    @Override
    public final Object next() {
        return transform(this.source.next());
    }

    @Override
    public final void remove() {
        this.source.remove();
    }
}
