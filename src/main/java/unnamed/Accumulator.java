package unnamed;

import java.util.LinkedHashMap;

/**
 * A launch's stage timings, kept on its DeltaTracker: when each stage started and how long each
 * finished one took. The SCE activity clears both when a new launch starts.
 */
public final class Accumulator {
    public final LinkedHashMap startTimes = new LinkedHashMap();
    public final LinkedHashMap durations = new LinkedHashMap();
}
