package unnamed;

/**
 * How the game container sets itself up in a process: the main process (named as the package)
 * defers it, a game container process installs it at once.
 */
public enum InitMode {
    MAIN_DEFERRED,
    CONTAINER_EAGER
}
