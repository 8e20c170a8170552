package unnamed;

/** How GameLaunchManager's SCE / game-tool cache cleanup of one mini app ended. */
public enum SceCacheDeleteStatus {
    /** No SCE or game-tool record (or none with launch params) to clean. */
    NO_TARGET,
    /** A launch of the same mini app started meanwhile, so the cleanup stopped. */
    ABORTED_BY_LAUNCH,
    /** A cache directory could not be deleted; the database record is kept. */
    FAILED,
    SUCCESS
}
