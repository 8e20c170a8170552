/*
 * Accumulates counters and nanosecond timings for a transfer and turns them into an ordered
 * summary; other code writes straight into the public fields. snapshot is synchronized on the
 * instance and reports the engine as "range" with a fixed worker count of 4. It converts every
 * timing to whole milliseconds, passes the map's text to the optional consumer and returns the
 * map.
 */
package unnamed;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class TransferStats {
    /**
     * Taken at construction; elapsed_ms, transfer_ms and first_body_ms are measured from it.
     */
    public final long startNanos = System.nanoTime();

    /**
     * Only its size is reported, so an element added twice counts once.
     */
    public final HashSet connections = new HashSet();

    public final Consumer consumer;

    public String protocol;

    /**
     * Absolute System.nanoTime() reading; firstBodyNanos works the same way, and a value of 0
     * leaves the matching key out of the summary.
     */
    public long transferEndNanos;

    public long firstBodyNanos;

    public final int workers;

    public int peakRequests;

    public int requests;

    /**
     * This field and the timing fields below hold durations, converted directly without
     * subtracting startNanos.
     */
    public long probeHeadersNanos;

    public long verifyNanos;

    public long dataSyncNanos;

    public long checkpointNanos;

    public long acquireNanos;

    public long responseWaitNanos;

    public long headersNanos;

    public long readNanos;

    public long writeNanos;

    public long resumedBytes;

    public long bodyBytes;

    public int cacheHits;

    public int retries;

    public int fallbacks;

    public TransferStats(Consumer consumer) {
        super();
        workers = 4;
        this.consumer = consumer;
    }

    /**
     * LinkedHashMap keeps keys in insertion order, so the summary lists them in the order they are
     * put below, with the two optional timings skipped when zero.
     */
    public final synchronized LinkedHashMap snapshot() {
        LinkedHashMap summary = new LinkedHashMap();
        summary.put("engine", "range");
        summary.put("workers", Integer.valueOf(workers));
        summary.put("peak_requests", Integer.valueOf(peakRequests));
        // toMillis truncates: 2,999,999 ns of elapsed time reports as 2.
        summary.put("elapsed_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)));
        long transferEnd = transferEndNanos;
        if (transferEnd != 0L) {
            summary.put("transfer_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(transferEnd - startNanos)));
        }
        long firstBody = firstBodyNanos;
        if (firstBody != 0L) {
            summary.put("first_body_ms", Long.valueOf(TimeUnit.NANOSECONDS.toMillis(firstBody - startNanos)));
        }
        long probeHeaders = probeHeadersNanos;
        TimeUnit unit = TimeUnit.NANOSECONDS;
        summary.put("probe_headers_ms", Long.valueOf(unit.toMillis(probeHeaders)));
        summary.put("requests", Integer.valueOf(requests));
        summary.put("connections", Integer.valueOf(connections.size()));
        String protocolName = protocol;
        if (protocolName == null) {
            protocolName = "unknown";
        }
        summary.put("protocol", protocolName);
        summary.put("cache_hits", Integer.valueOf(cacheHits));
        summary.put("body_bytes", Long.valueOf(bodyBytes));
        summary.put("resumed_bytes", Long.valueOf(resumedBytes));
        summary.put("retries", Integer.valueOf(retries));
        summary.put("fallbacks", Integer.valueOf(fallbacks));
        summary.put("acquire_sum_ms", Long.valueOf(unit.toMillis(acquireNanos)));
        summary.put("response_wait_sum_ms", Long.valueOf(unit.toMillis(responseWaitNanos)));
        summary.put("headers_sum_ms", Long.valueOf(unit.toMillis(headersNanos)));
        summary.put("read_sum_ms", Long.valueOf(unit.toMillis(readNanos)));
        summary.put("write_sum_ms", Long.valueOf(unit.toMillis(writeNanos)));
        summary.put("data_sync_sum_ms", Long.valueOf(unit.toMillis(dataSyncNanos)));
        summary.put("checkpoint_sum_ms", Long.valueOf(unit.toMillis(checkpointNanos)));
        summary.put("verify_ms", Long.valueOf(unit.toMillis(verifyNanos)));
        Consumer consumer = this.consumer;
        if (consumer != null) {
            // The consumer gets the map's toString, e.g. "summary {engine=range, workers=4, ...}".
            consumer.accept("summary " + summary);
        }
        return summary;
    }
}
