package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * A page event reference ("@lite-ref:" namespace plus stamp) resolved in its context's tracker:
 * the event id the stamp stands for, and the cache entry that remembers what was appended under
 * it, so a replayed append is recognised and a failed one retried with the same event.
 */
public final class ResolvedEventRef {
    public final CacheTracker tracker;
    public final int stamp;
    public final String eventId;

    public ResolvedEventRef(CacheTracker tracker, int stamp, String eventId) {
        this.tracker = tracker;
        this.stamp = stamp;
        this.eventId = eventId;
    }

    /** Stamps at or below the tracker's eviction threshold are gone, as evictOlderThan drops them. */
    public boolean isEvicted() {
        ByteResource entry = tracker.entriesByStamp.get(stamp);
        return entry != null ? entry.dirty : stamp <= tracker.counter - 1024;
    }

    /** Nothing was appended under this reference in its context yet. */
    public boolean isStale() {
        return !tracker.entriesByStamp.containsKey(stamp);
    }

    /**
     * The entry for this reference, made on first use. The same reference with another payload
     * digest is refused; a newer stamp moves the tracker on and evicts what falls behind, whose
     * keys go to invalidated.
     */
    public ByteResource resolve(byte[] digest, LinkedHashSet<String> invalidated) throws AnalyticsException {
        if (isEvicted()) {
            throw new AnalyticsException("STALE_CONTEXT");
        }
        ByteResource entry = tracker.entriesByStamp.get(stamp);
        if (entry != null) {
            if (!Arrays.equals(entry.data, digest)) {
                throw new AnalyticsException("INVALID_PAYLOAD");
            }
            return entry;
        }
        entry = new ByteResource(eventId, digest);
        tracker.entriesByStamp.put(stamp, entry);
        if (stamp > tracker.counter) {
            tracker.counter = stamp;
            tracker.evictOlderThan(invalidated);
        }
        return entry;
    }

    /** Keeps the prepared event for the retry; its id is what the outbox relinks. */
    public String retryFor(ByteResource entry, PreparedEvent event) {
        entry.handle = event;
        return entry.name;
    }

    /** The append went in: a replay of this reference is now a duplicate. */
    public void acknowledge(ByteResource entry) {
        entry.loaded = true;
        entry.handle = null;
    }

    public String failedKey(ByteResource entry) {
        return entry.name;
    }
}
