package unnamed;

/**
 * Whether a sampled host still shows the document it had when the gate was armed, or a new one.
 */
public enum GateState {
    DOCUMENT,
    SAME_DOCUMENT
}
