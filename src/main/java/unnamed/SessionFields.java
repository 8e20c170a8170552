package unnamed;

/**
 * The launched game's session as the bridge's host holds it (NativeBridge.getSession): valid when
 * it names its game, session and launch; ready when the bridge is.
 */
public final class SessionFields {
    public final boolean valid;
    public final boolean ready;
    public final String gameId;
    public final String launchId;

    public SessionFields(boolean valid, boolean ready, String gameId, String launchId) {
        this.valid = valid;
        this.ready = ready;
        this.gameId = gameId;
        this.launchId = launchId;
    }
}
