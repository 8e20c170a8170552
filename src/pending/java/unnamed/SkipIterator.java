/*
 * Read-only iterator over a source's items that either skips the first count items or stops after
 * count items; the constructor used fixes the mode. For items a, b, c, d with count 2, kind 0
 * yields c, d and kind 1 yields a, b.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SkipIterator implements Iterator, IteratorMarker {
   // 0 skips the first count elements, otherwise only the first count elements are returned
   public final int kind;
   public final Iterator iterator;
   public int remaining;

   public SkipIterator(IterableSource source) {
      this.kind = 0;
      this.iterator = source.items.iterator();
      this.remaining = source.count;
   }

   @Override
   public final boolean hasNext() {
      switch(kind) {
         case 0:
            // Skipping is lazy. The first hasNext or next discards items until remaining reaches 0
            // or the source runs out, and later calls find nothing left to skip.
            for(; this.remaining > 0 && this.iterator.hasNext(); --this.remaining) {
               this.iterator.next();
            }

            return this.iterator.hasNext();
         default:
            // In take mode a remaining count of 0 ends iteration even when the source has more
            // items.
            return this.remaining > 0 && this.iterator.hasNext();
      }
   }

   @Override
   public final Object next() {
      switch(kind) {
         case 0:
            for(; this.remaining > 0 && this.iterator.hasNext(); --this.remaining) {
               this.iterator.next();
            }

            return this.iterator.next();
         default:
            int left = this.remaining;
            if(left != 0) {
               this.remaining = left - 1;
               return this.iterator.next();
            } else {
               throw new NoSuchElementException();
            }
      }
   }

   @Override
   public final void remove() {
      switch(kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   /**
    * The byte argument only selects this overload, which sets take mode.
    */
   public SkipIterator(IterableSource source, byte marker) {
      this.kind = 1;
      this.iterator = source.items.iterator();
      this.remaining = source.count;
   }
}
