package unnamed;

/**
 * A mini game's file areas as real paths (FilePathHelper over its StoragePaths): the region,
 * cloud-save, store, user-data, temporary, online-battle and secret directories, and the real path
 * of a game-side path (null when it maps to none).
 */
public interface PathResolver {
    String getRegionPath();

    String getCloudSavePath();

    String getStorePath();

    String getUserDataPath();

    String getTempPath();

    String getOnlineBattlePath();

    String getSecretPath();

    String resolvePath(String path);
}
