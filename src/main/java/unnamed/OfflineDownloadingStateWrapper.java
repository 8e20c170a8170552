package unnamed;

/** Offline state: the full package is being downloaded. */
public final class OfflineDownloadingStateWrapper extends TextException {
    public OfflineDownloadingStateWrapper(String appId) {
        super(appId);
    }
}
