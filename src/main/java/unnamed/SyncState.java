/*
 * Mutable sync bookkeeping. It holds a TimerState whose timeNs and frameNs start at -1, a
 * lastTimestamp starting at Long.MIN_VALUE, and a frame index and count starting at zero.
 */
package unnamed;

public final class SyncState {
    public final TimerState clock;
    public long lastTimestamp = Long.MIN_VALUE;
    public int frameIndex;
    public int count;

    public SyncState() {
        TimerState timer = new TimerState();
        timer.timeNs = -1L;
        timer.frameNs = -1L;
        this.clock = timer;
    }
}
