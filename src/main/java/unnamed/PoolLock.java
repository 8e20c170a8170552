package unnamed;

/**
 * The lock object each SharedPoolHolder makes for itself; the first commit calls nothing on it.
 */
public final class PoolLock {
}
