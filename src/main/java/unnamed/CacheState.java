package unnamed;

/**
 * A game process slot's state in InstantGameProcessManager's pool: FREE until a game's container
 * reports itself active, RUNNING until its process is destroyed.
 */
public enum CacheState {
    FREE,
    RUNNING
}
