package unnamed;

/**
 * Stages of an H5 load timed by H5LoadProgressMonitor, in order: a load starts in INIT, checks the
 * game's URL, loads the page (from its start), waits for the first frame once the bridge scripts are
 * in, and ends COMPLETED at the first frame.
 */
public enum LaunchStage {
    INIT,
    URL_VALIDATE,
    PAGE_LOAD,
    FIRST_FRAME,
    COMPLETED
}
