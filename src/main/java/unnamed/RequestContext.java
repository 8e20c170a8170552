package unnamed;

/**
 * The device and build facts a bridge's requests describe themselves with: model, maker, screen
 * size in dp (height first, "800x360"), OS release, country, the APK path (null without
 * ApplicationInfo), the bridge's store and the host's version code; and the context provider
 * that the bridge sets once built.
 */
public final class RequestContext {
    public final String model;
    public final String manufacturer;
    public final String screenSize;
    public final String osRelease;
    public final String country;
    public final String sourceDir;
    public final HostBridge2 store;
    public final String versionCode;
    public ContextProvider contextProvider;

    public RequestContext(String model, String manufacturer, String screenSize, String osRelease, String country,
            String sourceDir, HostBridge2 store, String versionCode) {
        this.model = model;
        this.manufacturer = manufacturer;
        this.screenSize = screenSize;
        this.osRelease = osRelease;
        this.country = country;
        this.sourceDir = sourceDir;
        this.store = store;
        this.versionCode = versionCode;
    }
}
