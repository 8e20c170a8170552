package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters of one heartbeat session and its segment store: named events (failures, purges,
 * evictions) and the running totals the session adds under this object's lock.
 */
public class HeartbeatMetrics {
    public long evictedBytes;
    public long hiddenMs;
    public long deliveredTokens;
    public final Map<String, Long> counts = new HashMap<>();

    public synchronized void increment(String name) {
        Long count = counts.get(name);
        counts.put(name, count == null ? 1L : count + 1L);
    }

    public void recordEvent(String name) {
        increment(name);
    }
}
