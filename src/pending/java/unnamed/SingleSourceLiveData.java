/*
 * Live data whose value follows at most one current source at a time, falling back to a fixed
 * default when none is set. addSource unbinds the previous source and records a binding of the new
 * source to a fresh SourceObserver in the sources map. It calls f with that binding only when c is
 * positive. g and h call f and i for every binding in the map.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SingleSourceLiveData extends MainThreadLiveData {
    /**
     * The source whose value d returns; it is replaced on each addSource.
     */
    public androidx.lifecycle.b currentSource;
    /**
     * Insertion-ordered map from each source to its SourceBinding, walked by g and h.
     */
    public SafeIterableMap sources = new SafeIterableMap();
    public final StateValue defaultValue;


    public SingleSourceLiveData(StateValue defaultValue) {
        this.defaultValue = defaultValue;
    }


    @Override
    public final Object d() {
        androidx.lifecycle.b source = this.currentSource;
        if (source == null) {
            // With no source yet, the default value is returned, not null.
            return this.defaultValue;
        }
        return source.d();
    }

    // Starts observing the sources while this live data is active.
    @Override
    public final void g() {
        Iterator it = this.sources.iterator();
        while (true) {
            if (it.hasNext()) {
                SourceBinding binding = (SourceBinding) ((Map.Entry) it.next()).getValue();
                binding.source.f(binding);
            } else {
                return;
            }
        }
    }

    // Stops observing the sources while this live data is inactive.
    @Override
    public final void h() {
        Iterator it = this.sources.iterator();
        while (true) {
            if (it.hasNext()) {
                SourceBinding binding = (SourceBinding) ((Map.Entry) it.next()).getValue();
                binding.source.i(binding);
            } else {
                return;
            }
        }
    }

    // Replaces the current source with the given one.
    public final void addSource(MainThreadLiveData liveData) {
        SafeIterableMap map = this.sources;
        androidx.lifecycle.b previous = this.currentSource;
        if (previous != null) {
            // The previous source's entry is removed, and i is called with its binding, before the
            // new one is added. So a replaced source is no longer bound.
            SourceBinding previousBinding = (SourceBinding) map.remove(previous);
            if (previousBinding != null) {
                previousBinding.source.i(previousBinding);
            }
        }
        // currentSource is updated before the null check, so a null argument leaves no current
        // source when the exception is thrown.
        this.currentSource = liveData;
        // A new observer is made on each call, so any entry still present for liveData fails the
        // comparison below and throws. Re-adding the current source passes, because its entry was
        // removed above.
        SourceObserver observer = new SourceObserver(this, 0);

        Object obj;
        if (liveData != null) {
            SourceBinding binding = new SourceBinding(liveData, observer);
            SafeIterableMap.Entry existing = map.get(liveData);
            if (existing != null) {
                obj = existing.mValue;
            } else {
                // Append a new entry at the end of the map
                SafeIterableMap.Entry entry = new SafeIterableMap.Entry(liveData, binding);
                // Appends by hand: the size grows by one, and an empty map gets the entry as both
                // start and end.
                ++map.mSize;
                SafeIterableMap.Entry last = map.mEnd;
                if (last == null) {
                    map.mStart = entry;
                    map.mEnd = entry;
                }
                else {
                    last.mNext = entry;
                    entry.mPrevious = last;
                    map.mEnd = entry;
                }
                obj = null;
            }
            SourceBinding existingBinding = (SourceBinding) obj;
            if (existingBinding != null && existingBinding.observer != observer) {
                throw new IllegalArgumentException("This source was already added with the different observer");
            } else if (existingBinding == null && c > 0) {
                liveData.f(binding);
            }
        } else {
            throw new NullPointerException("source cannot be null");
        }
    }
}
