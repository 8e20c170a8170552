/*
 * Keeps the result of one credential resolution together with its inputs: the bridge and
 * credential it used, the game and launch ids, three flags, the three authorization parts and a
 * timestamp.
 */
package unnamed;

/** One resolution of the net kit's credentials (AuthInfoProvider.resolveAuth), with what it was built from. */
public final class AuthSnapshot {
    public final NativeBridge bridge;
    public final AuthCredential credential;
    public final String gameId;
    public final String launchId;
    public final boolean ticked;
    public final boolean privacyAccepted;
    public final boolean loggedIn;
    /**
     * These three parts are the ones that fetchHostFromBridge's authorization payload names.
     */
    public final String authKeyId;
    public final String authMacKey;
    public final String authXUA;
    public final long timestamp;

    /**
     * Each argument is stored exactly as given, with no checks, so null ids or keys pass straight
     * through to readers.
     */
    public AuthSnapshot(NativeBridge bridge, AuthCredential credential, String gameId, String launchId, boolean ticked,
            boolean privacyAccepted, boolean loggedIn, String authKeyId, String authMacKey, String authXUA, long timestamp) {
        this.bridge = bridge;
        this.credential = credential;
        this.gameId = gameId;
        this.launchId = launchId;
        this.ticked = ticked;
        this.privacyAccepted = privacyAccepted;
        this.loggedIn = loggedIn;
        this.authKeyId = authKeyId;
        this.authMacKey = authMacKey;
        this.authXUA = authXUA;
        this.timestamp = timestamp;
    }
}
