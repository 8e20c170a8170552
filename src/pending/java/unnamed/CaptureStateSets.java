/*
 * Builds fixed, read-only groups of focus, white-balance and exposure states; any attempt to
 * change them throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public abstract class CaptureStateSets {
    public static final Set afStates = Collections.unmodifiableSet(EnumSet.of(AfState.PASSIVE_FOCUSED, AfState.PASSIVE_NOT_FOCUSED, AfState.LOCKED_FOCUSED, AfState.LOCKED_NOT_FOCUSED));
    /**
     * Holds the AwbState values CONVERGED and UNKNOWN.
     */
    public static final Set aeConvergedStates = Collections.unmodifiableSet(EnumSet.of(AwbState.CONVERGED, AwbState.UNKNOWN));
    public static final Set aeStates;
    public static final Set aePrecaptureSettledStates;

    static {
        Set unmodifiableSet = Collections.unmodifiableSet(EnumSet.of(AeState.CONVERGED, AeState.FLASH_REQUIRED, AeState.UNKNOWN));
        aeStates = unmodifiableSet;
        // Copies the exposure set and removes FLASH_REQUIRED and UNKNOWN, so the derived set holds
        // only CONVERGED.
        EnumSet copyOf = EnumSet.copyOf(unmodifiableSet);
        copyOf.remove(AeState.FLASH_REQUIRED);
        copyOf.remove(AeState.UNKNOWN);
        aePrecaptureSettledStates = Collections.unmodifiableSet(copyOf);
    }
}
