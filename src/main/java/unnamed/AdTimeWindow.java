package unnamed;

/** The time window a mini-game's ad placement is decided for (ms). */
public final class AdTimeWindow {
    public final long startTime;
    public final long endTime;

    public AdTimeWindow(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
