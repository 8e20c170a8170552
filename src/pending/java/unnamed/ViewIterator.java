/*
 * Iterator over multimap views, with a mode fixed by its constructor. Kind 0 walks map entries and
 * returns wrapped entries, kind 1 walks entries and returns keys, and kind 2 walks one wrapped
 * value collection. remove keeps the owning MultiMap's totalSize in step: kinds 0 and 1 subtract
 * and clear a whole value collection, while kind 2 subtracts one value. Kind 2 checks on hasNext
 * and next that the owner's backing collection is still the one captured at creation.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ViewIterator implements Iterator {
   
   public final Iterator delegate;
   public final Object owner;
   /**
    * For kind 0, current holds the last entry's value collection; for kind 1, the last entry; for
    * kind 2, the backing collection snapshot. Kinds 0 and 1 reset it to null after remove.
    */
   public Object current;
   public final int kind;
   
   public ViewIterator(WrappedCollection owner) {
      kind = 2;
      this.owner = owner;
      current = owner.delegate;
      this.delegate = (current instanceof List)? ((List) current).listIterator() : ((Collection) current).iterator();
   }
   
   public void checkForComodification() {
      ((WrappedCollection) owner).refreshDelegate();
      // Compared by identity: if refreshDelegate swapped in a different backing collection, the
      // iterator is stale and fails fast.
      if(((WrappedCollection) owner).delegate != current)
         throw new ConcurrentModificationException();
   }
   
   @Override
   public final boolean hasNext()
   {
      switch(kind) {
      case 0:
         return delegate.hasNext();
      case 1:
         return delegate.hasNext();
      default:
         checkForComodification();
         return delegate.hasNext();
      }
   }
   
   @Override
   public final Object next()
   {
      switch(kind) {
      case 0: {
         Map.Entry entry = (Map.Entry) delegate.next();
         current = (Collection) entry.getValue();
         return ((ListMultiMap) owner).wrapEntry(entry);
      }
      case 1: {
         Map.Entry entry = (Map.Entry) delegate.next();
         current = entry;
         return entry.getKey();
      }
      default:
         checkForComodification();
         return delegate.next();
      }
   }
   
   @Override
   public final void remove()
   {
      switch(kind) {
      case 0: {
         // current starts null for kinds 0 and 1 and is reset by remove, so remove before next, or
         // twice in a row, fails this check.
         Checks.checkState("no calls to next() since the last call to remove()", current != null);
         this.delegate.remove();
         MultiMap mainMap = ((ListMultiMap) owner).owner;
         // The size is read before clear so totalSize drops by the number of values removed;
         // removing a key with 3 values lowers it by 3.
         int size = ((Collection) current).size();
         mainMap.totalSize -= size;
         ((Collection) current).clear();
         current = null;
         return;
      }
      case 1: {
         Checks.checkState("no calls to next() since the last call to remove()", current != null);
         // Kind 1 applies the same bookkeeping as kind 0 but takes the value collection from the
         // stored entry, read before the entry is removed from the map.
         Collection collection = (Collection) ((Map.Entry) current).getValue();
         this.delegate.remove();
         MultiMap mainMap = ((KeySetView) owner).owner;
         int size = collection.size();
         mainMap.totalSize -= size;
         collection.clear();
         current = null;
         return;
      }
      default:
         this.delegate.remove();
         WrappedCollection collection = (WrappedCollection) owner;
         // One value removed lowers the shared total by exactly one; removeIfEmpty then acts on
         // the smaller collection.
         collection.backingContainer.totalSize--;
         collection.removeIfEmpty();
         return;
      }
   }
   
   /**
    * Takes the backing collection snapshot now, so a later swap of the owner's delegate is
    * detected.
    */
   public ViewIterator(WrappedCollection owner, ListIterator delegate)
   {
      kind = 2;
      this.owner = owner;
      this.current = owner.delegate;
      this.delegate = delegate;
   }
   
   public ViewIterator(KeySetView owner, Iterator delegate)
   {
      kind = 1;
      this.delegate = delegate;
      this.owner = owner;
   }
   
   public ViewIterator(ListMultiMap owner)
   {
      this.kind = 0;
      this.owner = owner;
      this.delegate = owner.map.entrySet().iterator();
   }
}
