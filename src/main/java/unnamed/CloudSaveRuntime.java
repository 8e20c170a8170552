package unnamed;

/**
 * What cloud save needs from the runtime a game runs in: the host app's version code (for the user
 * agent) and the game's file roots.
 */
public interface CloudSaveRuntime {
    Integer hostVersionCode();

    GameFileRoots fileRoots();
}
