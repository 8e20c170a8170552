package unnamed;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * A {@link ListIterator} adapter over a transforming iterator: forward iteration is
 * delegated via the {@link TransformIterator} base, while backward iteration ({@link
 * #hasPrevious}, {@link #previous}, {@link #nextIndex}, {@link #previousIndex}) reads the
 * underlying iterator positionally after casting it to {@link ListIterator}. Mutating
 * operations ({@link #add} and {@link #set}) are unsupported.
 */
public abstract class ForwardingListIterator extends TransformIterator implements ListIterator {

    /**
     * Creates a forward/backward list iterator that transforms elements of {@code iterator}.
     *
     * @param iterator the source iterator of input elements
     */
    public ForwardingListIterator(Iterator iterator) {
        super(iterator);
    }

    /**
     * Insertion is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final void add(Object o) {
        // Both add and set always throw, so the view stays read-only whatever the source supports.
        throw new UnsupportedOperationException();
    }

    /** @return {@code true} if the source iterator has a previous element */
    @Override
    public final boolean hasPrevious() {
        // All backward operations cast the source to ListIterator. A source that is only an
        // Iterator supports forward iteration only, and these calls throw ClassCastException.
        return ((ListIterator) this.source).hasPrevious();
    }

    /** @return the index of the next element to be returned by {@link #next} */
    @Override
    public final int nextIndex() {
        // Indices come from the source untransformed, so they count source positions.
        return ((ListIterator) this.source).nextIndex();
    }

    /** @return the transformed previous element, advancing the source iterator backwards */
    @Override
    public final Object previous() {
        // This applies the same transform as next(), so both directions yield the same elements.
        return transform(((ListIterator) this.source).previous());
    }

    /** @return the index of the element that would be returned by {@link #previous} */
    @Override
    public final int previousIndex() {
        return ((ListIterator) this.source).previousIndex();
    }

    /**
     * Replacement is not supported.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public final void set(Object o) {
        throw new UnsupportedOperationException();
    }
}
