package unnamed;

/** Where and as what client the cloud-save engine calls: server host, client token, versions. */
public final class CloudConfig {
    public String host;
    public String clientToken;
    public String runtimeVersion;
    /** Empty when the host's version is unknown; then no user agent is sent. */
    public String userAgent;
}
