package unnamed;

import java.util.LinkedHashMap;

/**
 * MainProcessStub's subpackage download tasks, keyed by request (equal requests share one
 * PreDownloadTaskStub until removeSubpackageRequest drops it).
 */
public final class SubpackageTaskRegistry {
    public static final LinkedHashMap<Object, Object> tasks = new LinkedHashMap<>();

    private SubpackageTaskRegistry() {
    }
}
