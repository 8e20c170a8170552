/*
 * Lazily creates one process-wide SharedStore with double-checked locking on the class; the
 * volatile field lets the unlocked first read see a fully built instance, which owns its own
 * LocalStore.
 */
package unnamed;

/**
 * 进程内共享的单例存储。
 */
public final class SharedStore extends ResourceUtils2 {

    public static volatile SharedStore instance;
    public static final AppExecutor sharedHelper = new AppExecutor();
    public final LocalStore store = new LocalStore();

    public static SharedStore getInstance() {
        if (instance != null) {
            return instance;
        }
        // Checked again under the lock so two threads racing past the first check still create
        // only one instance.
        synchronized (SharedStore.class) {
            if (instance == null) {
                instance = new SharedStore();
            }
        }
        return instance;
    }

}
