/*
 * Abstract base whose four fields serve three unrelated jobs in subclasses. As an iterator over an
 * IndexedMap, cursor is the scan position, expectedModCount the snapshot of modCount and
 * lastReturned the index for remove. As a ByteBuffer reader, lastReturned is a base offset and
 * expectedModCount a length. As a view tag setter, lastReturned is a minimum SDK level, cursor the
 * tag key and collection the expected tag Class.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class TagIterator {
    // Fields are reused with different meanings by the subclasses
    public Object collection;
    public int cursor;
    public int expectedModCount;
    public int lastReturned;

    public TagIterator() {
        // The no-argument constructor lazily creates the shared PerformanceHelper; the int
        // constructor skips this.
        if (PerformanceHelper.primaryInstance == null) {
            PerformanceHelper.primaryInstance = new PerformanceHelper(14);
        }
    }

    public abstract Object getTagValue(View view);

    public abstract boolean isTagEqual(Object obj, Object obj2);

    public abstract void setTagValue(View view, Object obj);

    public TagIterator(int i) {
    }

    public int readShort(int i) {
        // Out-of-range indices read as 0. Example: base 8 and length 4 read index 2 at byte 10,
        // while index 4 returns 0.
        return i < this.expectedModCount ? ((ByteBuffer) this.collection).getShort(this.lastReturned + i) : 0;
    }

    public void checkForComodification() {
        if (((IndexedMap) this.collection).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public void advanceToValid() {
        while (true) {
            int i = this.cursor;
            IndexedMap indexedMap = (IndexedMap) this.collection;
            // Slots with a negative presence entry are skipped. The scan stops at the first
            // non-negative slot or at length.
            if (i >= indexedMap.length || indexedMap.presence[i] >= 0) {
                return;
            } else {
                this.cursor++;
            }
        }
    }

    public void setTagChecked(View view, Object obj) {
        // On SDK levels at or above lastReturned the subclass setter handles everything.
        if (Build.VERSION.SDK_INT >= this.lastReturned) {
            setTagValue(view, obj);
            return;
        }
        Object currentTag;
        if (Build.VERSION.SDK_INT >= this.lastReturned) {
            currentTag = getTagValue(view);
        } else {
            currentTag = view.getTag(this.cursor);
            // A tag of the wrong class counts as no tag.
            if (!((Class) this.collection).isInstance(currentTag)) {
                currentTag = null;
            }
        }
        if (isTagEqual(currentTag, obj)) {
            View.AccessibilityDelegate delegate = x84.c(view);
            // A wrapped delegate reuses its compat object and a raw one is wrapped. When there is
            // none, a fresh AccessibilityDelegateBase is installed before the tag is set.
            AccessibilityDelegateBase delegateCompat = delegate == null ? null : delegate instanceof AccessibilityDelegateWrapper ? ((AccessibilityDelegateWrapper) delegate).compat : new AccessibilityDelegateBase(delegate);
            x84.k(view, delegateCompat == null ? new AccessibilityDelegateBase() : delegateCompat);
            view.setTag(this.cursor, obj);
            x84.f(this.expectedModCount, view);
        }
    }

    public boolean hasNext() {
        return this.cursor < ((IndexedMap) this.collection).length;
    }

    public void remove() {
        IndexedMap indexedMap = (IndexedMap) this.collection;
        checkForComodification();
        // remove needs a preceding next(). Resetting lastReturned to -1 below makes a second
        // remove in a row throw.
        if (this.lastReturned == -1) {
            throw new IllegalStateException("Call next() before removing element from the iterator.");
        }
        indexedMap.checkMutable();
        indexedMap.removeAt(this.lastReturned);
        this.lastReturned = -1;
        // Resyncing the snapshot stops the iterator's own removal from tripping
        // checkForComodification.
        this.expectedModCount = indexedMap.modCount;
    }
}
