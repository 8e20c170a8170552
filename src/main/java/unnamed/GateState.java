package unnamed;

/** Whether the frame gate's frame belongs to a new document or to the same document as before. */
public enum GateState {
    DOCUMENT,
    SAME_DOCUMENT
}
