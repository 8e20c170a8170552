package unnamed;

/**
 * Holds the host's key-value store (wrapped in its adapter) that guards game-state restores:
 * PerformanceStatisticsImpl.checkRestoreIdentity keeps there which identity claimed a session. A
 * null adapter means the host gave no store, and no restore is allowed.
 */
public final class RestoreState {
    public final BridgeAdapter storeAdapter;

    public RestoreState(BridgeAdapter storeAdapter) {
        this.storeAdapter = storeAdapter;
    }
}
