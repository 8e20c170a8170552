/*
 * Walks a MapWrapper's slots by index. By kind it returns the key (0), an EntryRef for the slot
 * (1), or the value (any other kind). It throws ConcurrentModificationException when the wrapper's
 * modCount no longer matches the recorded count. remove deletes the last returned key through the
 * wrapper itself.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedCollectionIterator implements Iterator {
  public final int kind;

  public final MapWrapper source;
  public final MapWrapper collection;

  public int expectedModCount;
  public int lastReturned;
  public int nextIndex;

  public IndexedCollectionIterator(MapWrapper mapWrapper, int i) {
    this.kind = i;
    source = mapWrapper;
    collection = mapWrapper;
    expectedModCount = mapWrapper.modCount;
    nextIndex = mapWrapper.isEmpty() ? -1 : 0;
    this.lastReturned = -1;
  }

  @Override
  public final boolean hasNext() {
    return this.nextIndex >= 0;
  }

  @Override
  public final Object next() {
    MapWrapper collection = this.collection;
    if (collection.modCount != expectedModCount) {
      throw new ConcurrentModificationException();
    }
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    int i = this.nextIndex;
    this.lastReturned = i;
    Object obj = switch (this.kind) {
      case 0 -> this.source.keysArray()[i];
      case 1 -> new EntryRef(this.source, i);
      default -> this.source.valuesArray()[i];
    };
    int i2 = this.nextIndex + 1;
    // Iteration ends at collection.length, and -1 marks exhaustion; an empty wrapper starts at -1.
    this.nextIndex = i2 >= this.collection.length ? -1 : i2;
    return obj;
  }

  @Override
  public final void remove() {
    MapWrapper collection = this.collection;
    if (collection.modCount != expectedModCount) {
      throw new ConcurrentModificationException();
    }
    Checks.checkState("no calls to next() since the last call to remove()", this.lastReturned >= 0);
    this.expectedModCount += 32;
    collection.remove(collection.keysArray()[this.lastReturned]);
    // Steps nextIndex back by one, to the removed slot's index when iteration had not yet ended.
    this.nextIndex--;
    this.lastReturned = -1;
  }
}
