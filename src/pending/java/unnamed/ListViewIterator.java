/*
 * Gives a read-only, two-way cursor over an ImmutableList2, starting at a given position. The size
 * is captured once in the constructor and bounds hasNext. index always sits between elements: next
 * reads at index and then increments, while previous decrements and then reads. set and add always
 * throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ListViewIterator extends AbstractListIterator implements ListIterator {

  public ListViewIterator(ImmutableList2 list, int n) {
    super();
    int size = list.size();
    Checks.checkPositionIndex(n, size);
    this.size = size;
    this.index = n;
    this.list = list;
  }

  public final int size;
  public final ImmutableList2 list;
  public int index;

  public final Object getElement(int i) {
    return list.get(i);
  }

  @Override
  public final boolean hasNext() {
    return index < size;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Example: with size 3, starting at 0, next returns element 0 and leaves index at 1, so
    // nextIndex is 1 and previousIndex is 0. At index 3, hasNext is false and next throws.
    return getElement(index++);
  }

  @Override
  public final int nextIndex() {
    return index;
  }

  @Override
  public final boolean hasPrevious() {
    return index > 0;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return getElement(--index);
  }

  @Override
  public final int previousIndex() {
    return index - 1;
  }

  @Override
  public final void set(Object e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void add(Object e) {
    throw new UnsupportedOperationException();
  }
}
