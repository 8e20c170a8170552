package unnamed;

/**
 * A game's own directories as the open APIs see them: where an SDK keeps its data, where files
 * for the game are written, its temporary directory, and how a game-side path (such as a
 * temporary or user file path) maps to a real path.
 */
public interface FileHelper {

    String getDataDir();

    String getTargetDir();

    String getTempDir();

    /** The real path of a game-side path, or null when it maps to none. */
    String resolvePath(String path);
}
