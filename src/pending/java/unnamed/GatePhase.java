package unnamed;

/**
 * A frame-gate sample's verdict: start the host, wait another tick, or veto after a main-frame error.
 */
public enum GatePhase {
    START,
    WAIT,
    VETO
}
