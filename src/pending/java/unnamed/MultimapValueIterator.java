/*
 * Walks every value of a multimap whose map links each key to a collection, finishing one
 * collection before moving to the next entry. Removing through the iterator deletes a key once its
 * collection is empty and keeps the owner's totalSize in step.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MultimapValueIterator implements Iterator<Object> {
   public final MultiMap owner;
   public final Iterator outerIterator;
   public Object currentKey;
   public Collection currentCollection;
   public Iterator innerIterator;

   public MultimapValueIterator(MultiMap owner) {
      super();
      this.owner = owner;
      this.outerIterator = owner.map.entrySet().iterator();
      this.currentKey = null;
      this.currentCollection = null;
      // Starting on an empty iterator makes the first next() pull the first map entry.
      this.innerIterator = NoElementIterator.INSTANCE;
   }

   @Override
   public final boolean hasNext() {
      // Relies on no stored collection being empty; an empty one would make next() throw after
      // hasNext() returned true.
      return this.outerIterator.hasNext() || this.innerIterator.hasNext();
   }

   @Override
   public final Object next() {
      if (!this.innerIterator.hasNext()) {
         Map.Entry entry = (Map.Entry) this.outerIterator.next();
         this.currentKey = entry.getKey();
         this.currentCollection = (Collection) entry.getValue();
         this.innerIterator = this.currentCollection.iterator();
      }

      return this.innerIterator.next();
   }

   @Override
   public final void remove() {
      this.innerIterator.remove();
      Collection collection = this.currentCollection;
      Objects.requireNonNull(collection);
      // Drop the key once its last value is gone.
      if (collection.isEmpty()) {
         this.outerIterator.remove();
      }

      --this.owner.totalSize;
   }
}
