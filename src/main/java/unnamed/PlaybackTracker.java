/*
 * Measures how long a source has been playing and reports resume and pause heartbeats with a
 * running total to a listener. setSource resets all tracking when the credential changes, stores
 * the new state and calls update. update folds elapsed time into accumulatedTime when playback
 * stops and opens a segment when it starts. emit adds any still-open segment to the total. Nothing
 * is measured or emitted while listener is null.
 */
package unnamed;

public final class PlaybackTracker {
    public long accumulatedTime;
    public long eventIndex;
    public boolean enabled = true;
    public boolean forced;
    /**
     * Time at which the current playing segment began, or -1 when no segment is open.
     */
    public long segmentStart = -1;
    public AuthCredential source;
    public HeartbeatConsumer listener;
    // 3 means no known state yet, 1 means playing.
    public int state = 3;

    public Boolean lastPlaying;
    public long lastTime;
    public boolean started;

    public final void emit(String eventName, HeartbeatEndReason extras, long time, long eventTime) {
        // Reported duration equals closed segments plus the open one: with segmentStart 1000, time
        // 1500 and accumulatedTime 200 it is 700. eventIndex is post-incremented, so events are
        // numbered from 0.
        long elapsed;
        long start = this.segmentStart;
        if (start >= 0) {
            elapsed = Math.max(0L, time - start);
        } else {
            elapsed = 0;
        }
        this.listener.accept(new DurationHeartbeat(eventName, this.eventIndex++, elapsed + this.accumulatedTime, extras, time, eventTime));
    }

    public final void reset() {
        this.source = null;
        this.state = 3;
        this.forced = false;
        this.lastPlaying = null;
        this.segmentStart = -1L;
        this.accumulatedTime = 0L;
        this.eventIndex = 0L;
        this.listener = null;
        this.started = false;
    }

    public final Boolean isPlaying() {
        // Priority order: a disabled tracker reports not playing, forced reports playing, and only
        // then is state consulted.
        if (!this.enabled) {
            return Boolean.FALSE;
        }
        if (this.forced) {
            return Boolean.TRUE;
        }
        if (this.state == 3) {
            return null;
        }
        return Boolean.valueOf(this.state == 1);
    }

    public final void update(long time, long eventTime) {
        Boolean previous;
        // lastTime only moves forward, so an older timestamp cannot shrink a segment.
        this.lastTime = Math.max(this.lastTime, time);
        if (this.listener != null) {
            long now = this.lastTime;
            Boolean isPlaying = isPlaying();
            if (Boolean.TRUE.equals(isPlaying)) {
                if (this.segmentStart < 0) {
                    this.segmentStart = now;
                }
            } else {
                // Any non-playing answer, including an unknown one, closes the open segment into
                // accumulatedTime.
                long accumulated = this.accumulatedTime;
                long start = this.segmentStart;
                this.accumulatedTime = accumulated + (start >= 0 ? Math.max(0L, now - start) : 0L);
                this.segmentStart = -1L;
            }
            if (isPlaying != null) {
                previous = this.lastPlaying;
                this.lastPlaying = isPlaying;
            } else {
                previous = null;
            }
            // An unknown state never emits. The first known playing state emits resume, but a
            // first known paused state is skipped because there was no earlier state to pause
            // from; after that only real changes emit.
            if (isPlaying != null && !isPlaying.equals(previous) && (isPlaying.booleanValue() || previous != null)) {
                String eventName = isPlaying.booleanValue() ? "resume" : "pause";
                emit(eventName, null, now, eventTime);
            }
        }
    }

    public final void setSource(AuthCredential newSource, int newState, long time, long eventTime) {
        boolean same = newSource.matchesCredential(this.source);
        if (!same) {
            // The state and counters from the old source must be cleared before the new source is
            // stored, so its totals start from zero.
            reset();
            this.source = newSource;
        }
        this.state = newState;
        update(time, eventTime);
    }
}
