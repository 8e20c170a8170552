/*
 * Stores camera capture results by sensor timestamp under one lock and matches them with entries
 * in a second, completed map keyed the same way. `addResult` files each result under its timestamp
 * and drops results that have none. It then scans from the newest pending timestamp for one that
 * also has completed entries, removes one entry from each side and stops. `trimStale` then drops
 * older keys on whichever side lags. `clear` empties all three maps.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CaptureResultCache {
    /**
     * Guards all three maps; trimStale takes it again inside addResult, which works because Java
     * monitors are reentrant.
     */
    public final Object lock = new Object();
    /**
     * Timestamp to the list of results received for it; several results may share one timestamp.
     */
    public final LongSparseArray pendingByTimestamp = new LongSparseArray<>();
    /**
     * Result to the frame number given to addResult; matching does not remove entries here, only
     * clear empties it.
     */
    public final HashMap resultToFrame = new HashMap<>();
    /**
     * Completed entries by timestamp, consulted when a pending timestamp looks for its partner.
     */
    public final LongSparseArray completedByTimestamp = new LongSparseArray<>();

    public final void addResult(TotalCaptureResult result, int frame) {
        synchronized (this.lock) {
            // A missing SENSOR_TIMESTAMP becomes -1 and the result is dropped, so it is never
            // stored or matched; a real timestamp of -1 is dropped as well.
            Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            long key;
            if (timestamp != null) {
                key = timestamp;
            } else {
                key = -1L;
            }
            if (key == -1L) {
                return;
            }
            LongSparseArray pending = this.pendingByTimestamp;
            List list = (List) pending.get(key);
            if (list == null) {
                list = new ArrayList<>();
                pending.put(key, list);
            }
            list.add(result);
            this.resultToFrame.put(result, frame);
        }
        // The lock is released between filing and matching, so another thread's call may change
        // the maps in between.
        synchronized (this.lock) {
            // LongSparseArray keeps keys ascending, so the scan starts at the newest timestamp and
            // ends at the first match.
            for (int index = this.pendingByTimestamp.size() - 1; index >= 0; index--) {
                List list = (List) this.pendingByTimestamp.valueAt(index);
                if (!list.isEmpty()) {
                    CaptureResult first = (TotalCaptureResult) list.get(0);
                    Long timestamp = first.get(CaptureResult.SENSOR_TIMESTAMP);
                    long key;
                    if (timestamp != null) {
                        key = timestamp;
                    } else {
                        key = -1L;
                    }
                    // The first result's own timestamp must still equal the key of the bucket it
                    // sits in.
                    CoreUtils.checkState(null, key == this.pendingByTimestamp.keyAt(index));
                    List completed = (List) this.completedByTimestamp.get(key);
                    if (completed != null && !completed.isEmpty()) {
                        if (completed.get(0) != null) {
                            throw new ClassCastException();
                        }
                        LongSparseArray completedMap = this.completedByTimestamp;
                        List completedList = (List) completedMap.get(key);
                        if (completedList != null) {
                            completedList.remove(null);
                            if (completedList.isEmpty()) {
                                completedMap.remove(key);
                            }
                        }
                        // When the pending list becomes empty its key is removed too, so no empty
                        // pending bucket remains.
                        list.remove(first);
                        if (list.isEmpty()) {
                            this.pendingByTimestamp.removeAt(index);
                        }
                        break;
                    }
                }
            }
            // Trimming runs after every add, whether or not a match was found.
            trimStale();
        }
    }

    public final void clear() {
        synchronized (this.lock) {
            this.pendingByTimestamp.clear();
            int i = 0;
            while (i < this.completedByTimestamp.size()) {
                long jKeyAt = this.completedByTimestamp.keyAt(i);
                Iterator it = ((List) this.completedByTimestamp.get(jKeyAt)).iterator();
                if (!it.hasNext()) {
                    i++;
                    continue;
                }
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
            this.completedByTimestamp.clear();
            this.resultToFrame.clear();
        }
    }

    public final void discard() {
        synchronized (this.lock) {
            throw null;
        }
    }

    public final void trimStale() {
        synchronized (this.lock) {
            // There is nothing to compare unless both maps hold at least one key.
            if (this.completedByTimestamp.size() == 0 || this.pendingByTimestamp.size() == 0) {
                return;
            }
            long jLongValue = this.completedByTimestamp.keyAt(0);
            Long l2 = jLongValue;
            long jKeyAt = this.pendingByTimestamp.keyAt(0);
            // The oldest pending and oldest completed keys must differ.
            CoreUtils.checkArgument(!Long.valueOf(jKeyAt).equals(l2));
            // Whichever side has the older oldest key is trimmed below the other side's oldest
            // key.
            if (jKeyAt > jLongValue) {
                for (int size = this.completedByTimestamp.size() - 1; size >= 0; size--) {
                    if (this.completedByTimestamp.keyAt(size) < jKeyAt) {
                        Iterator it = ((List) this.completedByTimestamp.valueAt(size)).iterator();
                        if (it.hasNext()) {
                            if (it.next() == null) {
                                throw null;
                            }
                            throw new ClassCastException();
                        }
                        this.completedByTimestamp.removeAt(size);
                    }
                }
            } else {
                // Example: pending keys 100 and 300, completed key 200; 100 is removed and 300
                // kept.
                for (int size2 = this.pendingByTimestamp.size() - 1; size2 >= 0; size2--) {
                    if (this.pendingByTimestamp.keyAt(size2) < jLongValue) {
                        this.pendingByTimestamp.removeAt(size2);
                    }
                }
            }
        }
    }
}
