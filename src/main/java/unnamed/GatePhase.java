package unnamed;

/** The frame gate's verdict for a document: start the page, wait for a frame, or veto (the main frame failed). */
public enum GatePhase {
    START,
    WAIT,
    VETO
}
