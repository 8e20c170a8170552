package unnamed;

/**
 * Where the host's signed calls go: the origin (scheme, host and port, no trailing slash), the port
 * the configuration names for it, the signed-in user's MAC key (empty when nobody is signed in) and
 * the HTTP engine the bridge handed the host (null until it does).
 */
public final class EndpointConfig {
    public final String origin;
    public final int port;
    public final String macKey;
    public final Object httpEngine;

    public EndpointConfig(String origin, int port, String macKey, Object httpEngine) {
        this.origin = origin;
        this.port = port;
        this.macKey = macKey;
        this.httpEngine = httpEngine;
    }
}
