package unnamed;

/**
 * One state of a subpackage pre-download task (PreDownloadTaskStub): the task's start() is
 * handed to its current state.
 */
public interface PreDownloadState {
    void start();
}
