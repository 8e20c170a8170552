package unnamed;

import com.taptap.lite.download.ResourceStore;

/**
 * The process's resource download scheduler: the store and the limits of its two queues (preload
 * and function downloads) from the download policy. ResourceDownloadBootstrap configures it, or,
 * when asked to start later, leaves its initializer in pendingInit. Nothing in the app runs a
 * pending initializer yet.
 */
public final class DownloadScheduler {
    public static volatile DownloadScheduler instance;
    public static boolean disabled;
    public static DeferredDownloadInit pendingInit;

    public final ResourceStore store;
    public final int preloadQueueLimit;
    public final int functionQueueLimit;

    public DownloadScheduler(ResourceStore store, int preloadQueueLimit, int functionQueueLimit) {
        this.store = store;
        this.preloadQueueLimit = preloadQueueLimit;
        this.functionQueueLimit = functionQueueLimit;
    }

    public static synchronized void configure(ResourceStore store, int preloadQueueLimit, int functionQueueLimit) {
        instance = new DownloadScheduler(store, preloadQueueLimit, functionQueueLimit);
        // A configured scheduler needs no deferred initializer any more.
        pendingInit = null;
    }
}
