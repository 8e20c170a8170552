package unnamed;

/**
 * Where the launcher session's game container stands: nothing loaded, a launch under way, a game
 * on screen, a hidden game kept alive for a while, or the container being torn down.
 */
public enum ContainerPhase {
    IDLE,
    LAUNCHING,
    RUNNING,
    HIDDEN_KEEP_ALIVE,
    DESTROYING
}
