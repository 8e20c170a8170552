package unnamed;

/**
 * The host's API settings as its signed calls read them (AppHost.getHostConfig): the origin the
 * calls go to, the environment, the product name the update page reports and the signed-in
 * account's id (empty when nobody is signed in). One snapshot, taken under the host's lock.
 */
public final class HostConfig {
    public final EndpointConfig endpoint;
    public final String environment;
    public final String product;
    public final String accountId;

    public HostConfig(EndpointConfig endpoint, String environment, String product, String accountId) {
        this.endpoint = endpoint;
        this.environment = environment;
        this.product = product;
        this.accountId = accountId;
    }
}
