/*
 * Holds a fixed track id and type together with five SparseArray tables, all created empty in the
 * constructor. The listener and sink fields are not set by the constructor and start out null.
 */
package unnamed;

import android.util.SparseArray;

public final class SparseStore {
    public final SparseArray pendingTracks;
    public final int trackId;
    public final SparseArray trackBuffers;
    public final SparseArray trackCaches;
    public final SparseArray trackFormats;
    public final int trackType;
    public final SparseArray trackStates;

    public SparseStoreListener listener;
    public SparseStoreSink sink;

    public SparseStore(int trackId, int trackType) {
        this.trackId = trackId;
        this.trackType = trackType;
        this.trackFormats = new SparseArray();
        this.trackStates = new SparseArray();
        this.trackCaches = new SparseArray();
        this.trackBuffers = new SparseArray();
        this.pendingTracks = new SparseArray();
    }
}
