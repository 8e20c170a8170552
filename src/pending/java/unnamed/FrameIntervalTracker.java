/*
 * Keeps two sample windows of frame timestamps. current drives the reported rate, while next
 * collects fresh samples from the last timestamp whenever current is not full, and replaces
 * current once it fills. Each addSample ends in reportIfChanged, which turns the average interval
 * into 1e9 divided by it and notifies the listener only past a change threshold.
 */
package unnamed;

/**
 * Tracks frame timestamps and reports the estimated frame rate once it is stable.
 */
public final class FrameIntervalTracker {
    public final FrameIntervalListener listener;
    public SampleWindow current;
    public SampleWindow next;
    public long lastTimestamp;
    public float lastInterval;
    public float lastReported;
    public int stableCount;
    public long sampleCount;
    public boolean pending;
    
    public FrameIntervalTracker(FrameIntervalListener listener) {
        this.listener = listener;
        this.current = new SampleWindow();
        this.next = new SampleWindow();
        // unset timestamp marker
        this.lastTimestamp = -9223372036854775807L;
        this.lastInterval = -1f;
        this.lastReported = -1f;
    }

    public final long getAverageInterval() {
        if (!this.current.isFull()) {
            // Returns the unset marker until the window fills, so callers check isFull first, as
            // reportIfChanged does.
            return -9223372036854775807L;
        }
        return this.current.samples == 0L ? 0L : this.current.totalTime / this.current.samples;
    }

    public final void addSample(long timestamp) {
        // A repeated timestamp is dropped entirely, changing no counts.
        if (timestamp == this.lastTimestamp) return;
        
        sampleCount++;
        current.add(timestamp);
        
        if (current.isFull()) {
            pending = false;
        } else if (lastTimestamp != -9223372036854775807L) {
            if (pending) {
                long count = next.count;
                // The ring has 15 slots indexed by count minus 1; if the newest slot is set, next
                // restarts from the last timestamp.
                if (count != 0L && next.ring[(int)((count - 1L) % 15L)]) {
                    next.clear();
                    next.add(lastTimestamp);
                }
            } else {
                next.clear();
                next.add(lastTimestamp);
            }
            pending = true;
            next.add(timestamp);
        }

        if (pending && next.isFull()) {
            SampleWindow temp = current;
            current = next;
            next = temp;
            pending = false;
        }

        lastTimestamp = timestamp;
        
        if (!current.isFull()) {
            stableCount++;
        } else {
            stableCount = 0;
        }

        reportIfChanged();
    }
    
    public final void reportIfChanged() {
        float interval;
        if (current.isFull()) {
            long avg = getAverageInterval();
            // If timestamps are nanoseconds, an average of 16666667 gives about 60.0.
            interval = (float)(1e9 / avg);
        } else {
            interval = lastInterval;
        }

        if (interval == lastReported) return;

        if (interval == -1f || lastReported == -1f) {
            // An unknown rate of -1 is reported only after 30 consecutive samples without a full
            // window.
            if (interval == -1f && stableCount < 30) return;
        } else {
            // Once the full window spans at least 5000000000 time units, a change of 0.1 is
            // reported; otherwise 1.0 is needed, so 60.0 to 60.5 is reported only in the long
            // case.
            final float threshold = (current.isFull() && current.totalTime >= 5000000000L) ? 0.1f : 1.0f;
            if (!(Math.abs(interval - lastReported) >= threshold)) {
                // below threshold — don't report
                return;
            }
        }

        lastReported = interval;
        listener.onIntervalChanged(interval);
    }
}
