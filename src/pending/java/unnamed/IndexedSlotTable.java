/*
 * Keeps SampleHistory objects keyed by int in a SparseArray. The first request for an index
 * creates an empty one, stores it and returns it.
 */
package unnamed;

import android.util.SparseArray;

public final class IndexedSlotTable {
    public SparseArray slots;
    public int count;

    public final SampleHistory getOrCreateSlot(int i) {
        // slots must be assigned before the first call; count is not read or changed here.
        SparseArray slotArray = slots;
        SampleHistory slot = (SampleHistory) slotArray.get(i);
        if (slot == null) {
            slot = new SampleHistory();
            slotArray.put(i, slot);
        }
        return slot;
    }
}
