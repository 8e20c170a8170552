package unnamed;

import java.util.LinkedHashMap;

/**
 * The open subpackage pre-download tasks of the main process, keyed by their SubpackageReqInfo:
 * MainProcessStub hands out one PreDownloadTaskStub per equal request, and the task drops its
 * entry when it succeeds or fails.
 */
public final class SubpackageTaskRegistry {
    public static final LinkedHashMap tasks = new LinkedHashMap();

    private SubpackageTaskRegistry() {
    }
}
