/*
 * Holds either a growable ring deque of ints or Objects, or a flat list of RecyclerView prefetch
 * entries, reusing the same fields for both. The no-argument constructor prepares an 8-slot int
 * ring with mask 7, and pushes double the capacity whenever tail meets head. For prefetching,
 * collectPrefetchPositions resets the entry count, lets the layout manager register (position,
 * distance) pairs through addPrefetchPosition, and records the largest count seen on the layout
 * manager.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public final class PrefetchBuffer {
    // Used as an int[] or Object[] ring buffer, or as the flat prefetch position array.
    public Object elements;
    // head and tail also carry the prefetch dx/dy passed to the layout manager.
    public int head;
    // Ring buffer mask, or the number of registered prefetch positions.
    public int mask;
    public int tail;

    public PrefetchBuffer() {
        this.mask = 7;
        this.elements = new int[8];
    }

    /**
     * Leaves elements null and every counter 0; addPrefetchPosition allocates the array on first
     * use.
     */
    public PrefetchBuffer(int i) {}

    public void pushInt(int value) {
        ((int[]) this.elements)[this.tail] = value;
        // Capacity is a power of two, so masking wraps tail: with 8 slots, tail 7 moves to (8 & 7)
        // = 0.
        int next = this.mask & (this.tail + 1);
        this.tail = next;
        int oldHead = this.head;
        // tail meeting head means the ring is full. Slots from head to the end are copied to the
        // front, then slots 0 to head follow, which keeps the order. With length 8 and head 3 that
        // copies 5 then 3 elements, giving tail 8 and mask 15.
        if (next == oldHead) {
            int[] current = (int[]) this.elements;
            int length = current.length;
            int rightCount = length - oldHead;
            int newCapacity = length << 1;
            int[] grown = new int[newCapacity];
            System.arraycopy(current, oldHead, grown, 0, rightCount);
            System.arraycopy((int[]) this.elements, 0, grown, rightCount, this.head);
            this.elements = grown;
            this.head = 0;
            this.tail = length;
            this.mask = newCapacity - 1;
        }
    }

    public void pushObject(DequeElement element) {
        ((Object[]) this.elements)[this.tail] = element;
        int next = this.mask & (this.tail + 1);
        this.tail = next;
        int oldHead = this.head;
        if (next == oldHead) {
            Object[] current = (Object[]) this.elements;
            int length = current.length;
            int rightCount = length - oldHead;
            int newCapacity = length << 1;
            // A negative doubled length means the int overflowed, so growth is refused.
            if (newCapacity >= 0) {
                Object[] grown = new Object[newCapacity];
                ArrayUtils.copyRange(0, oldHead, length, current, grown);
                ArrayUtils.copyRange(rightCount, 0, this.head, (Object[]) this.elements, grown);
                this.elements = grown;
                this.head = 0;
                this.tail = length;
                this.mask = newCapacity - 1;
                return;
            }
            throw new RuntimeException("Max array capacity exceeded");
        }
    }

    public void addPrefetchPosition(int layoutPosition, int pixelDistance) {
        if (layoutPosition < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        }
        if (pixelDistance >= 0) {
            // Each entry takes two slots, position then distance, at index count * 2. The first
            // array has 4 slots (two entries) filled with -1. Later growth allocates count * 4
            // slots: with 2 entries, index 4 reaches length 4 and the array grows to 8.
            int index = this.mask * 2;
            int[] positions = (int[]) this.elements;
            if (positions == null) {
                int[] created = new int[4];
                this.elements = created;
                Arrays.fill(created, -1);
            } else if (index >= positions.length) {
                int[] grown = new int[this.mask * 4];
                System.arraycopy(positions, 0, grown, 0, positions.length);
                this.elements = grown;
            }
            int[] target = (int[]) this.elements;
            target[index] = layoutPosition;
            target[index + 1] = pixelDistance;
            this.mask++;
            return;
        }
        throw new IllegalArgumentException("Pixel distance must be non-negative");
    }

    public void collectPrefetchPositions(RecyclerView recyclerView, boolean nested) {
        // The count is reset and old slots are marked -1, so entries from an earlier pass cannot
        // be read as new ones.
        this.mask = 0;
        int[] positions = (int[]) this.elements;
        if (positions != null) {
            Arrays.fill(positions, -1);
        }
        androidx.recyclerview.widget.e layoutManager = recyclerView.m;
        if (recyclerView.l != null && layoutManager != null) {
            if (layoutManager.h) {
                if (nested) {
                    if (!recyclerView.d_2.i()) {
                        layoutManager.h(recyclerView.l.getItemCount(), this);
                    }
                } else if (!recyclerView.I()) {
                    layoutManager.g(this.head, this.tail, recyclerView.e0, this);
                }
                int count = this.mask;
                // layoutManager.i only grows, so it keeps the largest number of entries any
                // collection produced, with j recording the nested flag of that run.
                if (count > layoutManager.i) {
                    layoutManager.i = count;
                    layoutManager.j = nested;
                    recyclerView.b.k();
                }
            }
        }
    }
}
