package unnamed;

/**
 * The heartbeat client's timeline: elapsed realtime from startedAt on, which only moves forward
 * (advanceTo never takes currentTime back), so a stale report cannot reopen time already counted.
 */
public final class Clock extends ElapsedRealtimeClock {
    public long startedAt;
    public long currentTime;

    public void advanceTo(long time) {
        if (time > currentTime) {
            currentTime = time;
        }
    }
}
