package unnamed;

/**
 * A game process slot's state (PoolSlot.state): FREE until a game becomes active in it, RUNNING
 * until its process is destroyed.
 */
public enum CacheState {
    FREE,
    RUNNING
}
