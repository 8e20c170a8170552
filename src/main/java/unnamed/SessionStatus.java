package unnamed;

/** A game session's run state in SessionManager; RUNNING is the state the stop timer and the ad dispatch wait on. */
public enum SessionStatus {
    DEFAULT,
    RUNNING
}
