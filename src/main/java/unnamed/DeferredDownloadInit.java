package unnamed;

/**
 * The two steps ResourceDownloadBootstrap leaves with DownloadScheduler when the resource store
 * is to be set up later.
 */
public final class DeferredDownloadInit {
    public final ContextTask first;
    public final ContextTask second;

    public DeferredDownloadInit(ContextTask first, ContextTask second) {
        this.first = first;
        this.second = second;
    }
}
