package unnamed;

/**
 * The directories of a running game that cloud save may read from and write to: the game package
 * root, the user data directory with the tapfile:// URI the game names it by, and the cache root.
 * Each may be null when the runtime has none.
 */
public interface GameFileRoots {
    String gameRoot();

    String userDataDir();

    String userDataUri();

    String cacheRoot();
}
