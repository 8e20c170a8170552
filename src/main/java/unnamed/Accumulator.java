package unnamed;

import com.taptap.instantgame.capability.dependency.statistics.LaunchOption;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A launch's engine launch codes, kept on its DeltaTracker: when each begin code came and when
 * each reported code came (a code is reported once). The SCE activity clears both when a new
 * launch starts.
 */
public final class Accumulator {
    /** The launch codes the engine reports: those of LaunchOption. */
    public static final Set<Integer> KNOWN_CODES = new LinkedHashSet<>();
    /** Begin codes; any other code ends the step begun by code - 1. */
    public static final Set<Integer> BEGIN_CODES = new LinkedHashSet<>();

    static {
        for (LaunchOption option : LaunchOption.values()) {
            KNOWN_CODES.add(option.getCode());
            if (option.isStart()) {
                BEGIN_CODES.add(option.getCode());
            }
        }
    }

    public final LinkedHashMap startTimes = new LinkedHashMap();
    public final LinkedHashMap durations = new LinkedHashMap();
}
