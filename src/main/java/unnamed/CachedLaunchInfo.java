package unnamed;

/**
 * What the host remembers of a session's launch for its later reports: the request token, the
 * launch index (-1 unknown) and the launch info key.
 */
public final class CachedLaunchInfo {
    private final String requestToken;
    private final int launchIndex;
    private final String infoKey;

    public CachedLaunchInfo(String requestToken, int launchIndex, String infoKey) {
        this.requestToken = requestToken;
        this.launchIndex = launchIndex;
        this.infoKey = infoKey;
    }

    public String requestToken() {
        return requestToken;
    }

    public int launchIndex() {
        return launchIndex;
    }

    public String infoKey() {
        return infoKey;
    }
}
