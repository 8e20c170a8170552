package unnamed;

/**
 * The bridge's session snapshot slots (sessionSnapshot, prevSnapshot, pendingState). Nothing
 * stores one yet, so a refresh hands SessionChangeTask null and shutdown only clears them.
 */
public interface SessionCallback {
}
