package unnamed;

/**
 * Stages of an H5 load timed by H5LoadProgressMonitor, in order: a load starts in INIT, checks the
 * game's URL, and ends COMPLETED at the first frame.
 */
public enum LaunchStage {
    INIT,
    URL_VALIDATE,
    COMPLETED
}
