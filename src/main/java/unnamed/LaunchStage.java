package unnamed;

/**
 * Stages of an H5 load timed by H5LoadProgressMonitor; a load starts in INIT.
 */
public enum LaunchStage {
    INIT
}
