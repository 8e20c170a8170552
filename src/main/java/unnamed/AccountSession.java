package unnamed;

/**
 * One read of the account state that the bridge compares across a refresh: the session id (new at
 * each sign-in and sign-out), the configuration it belongs to, whether a user is signed in, the
 * user's key id and the X-UA to send.
 */
public final class AccountSession {
    public final String sessionId;
    public final String configKey;
    public final boolean loggedIn;
    public final boolean authenticated;
    public final String keyId;
    public final String xua;

    public AccountSession(String sessionId, String configKey, boolean loggedIn, boolean authenticated,
            String keyId, String xua) {
        this.sessionId = sessionId;
        this.configKey = configKey == null ? "" : configKey;
        this.loggedIn = loggedIn;
        this.authenticated = authenticated;
        this.keyId = keyId == null ? "" : keyId;
        this.xua = xua == null ? "" : xua;
    }
}
