package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Holds the host's key-value store (wrapped in its adapter) that guards game-state restores:
 * PerformanceStatisticsImpl.checkRestoreIdentity keeps there which identity claimed a session. A
 * null adapter means the host gave no store, and no restore is allowed.
 */
public final class RestoreState {
    public final BridgeAdapter storeAdapter;
    /** The wall clock in milliseconds, from which a claimed identity's expiry is counted. */
    public final Function0<Long> clock = System::currentTimeMillis;

    public RestoreState(BridgeAdapter storeAdapter) {
        this.storeAdapter = storeAdapter;
    }
}
