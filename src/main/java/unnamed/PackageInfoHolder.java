package unnamed;

/**
 * The game SDK's config a home-app launch installs (ConfigConstants.start): the app's package
 * name, which the mini-game net kit's client headers are keyed by, and the mini-game API host
 * (the lite config's games.serverHost) the net kit sends its requests to.
 */
public final class PackageInfoHolder {
    public final String name;
    private final String serverHost;

    public PackageInfoHolder(String name, String serverHost) {
        this.name = name;
        this.serverHost = serverHost;
    }

    public String getServerHost() {
        return serverHost;
    }
}
