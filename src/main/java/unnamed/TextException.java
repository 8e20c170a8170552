package unnamed;

/**
 * One mini app's offline storage state as the offline tip reads it (OfflineManagerBase makes
 * one per asked app id); each subclass is one state.
 */
public abstract class TextException {
    public final String appId;

    protected TextException(String appId) {
        this.appId = appId;
    }

    public final String getAppId() {
        return appId;
    }
}
