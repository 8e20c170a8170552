/*
 * Yields ints of an inclusive progression one at a time without storing them; nextInt returns the
 * current value and advances, and hasMore turns false once end has been returned.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Walks from start towards end by step; end itself is the last value returned.
public final class IntRangeIterator implements Iterator, IteratorMarker {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int cursor;

    public IntRangeIterator(final int start, final int end, final int step) {
        this.step = step;
        this.end = end;
        // Empty when step points away from end; for example start 5, end 1, step 1 yields nothing,
        // while start 1, end 5, step 2 yields 1, 3, 5.
        this.hasMore = step > 0 ? start <= end : start >= end;
        // An empty iterator parks cursor on end, so nextInt takes the end branch and throws.
        this.cursor = this.hasMore ? start : end;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public final Object next() {
        return this.nextInt();
    }

    public final int nextInt() {
        int current = cursor;
        // Reaching end returns it once and clears hasMore, so the following call throws.
        if (current == end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            cursor += step;
        }
        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
