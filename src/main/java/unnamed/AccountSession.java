package unnamed;

/**
 * One read of the account state that the bridge compares across a refresh: the session id (new at
 * each sign-in and sign-out), the configuration it belongs to, whether a user is signed in, the
 * user's key id, account id, nickname, avatar and sign-in method, and the X-UA to send.
 */
public final class AccountSession {
    public final String sessionId;
    public final String configKey;
    public final boolean loggedIn;
    public final boolean authenticated;
    public final String keyId;
    public final String xua;
    public final String accountId;
    public final String nickname;
    public final String avatarUrl;
    public final String loginMethod;

    public AccountSession(String sessionId, String configKey, boolean loggedIn, boolean authenticated,
            String keyId, String xua, String accountId, String nickname, String avatarUrl,
            String loginMethod) {
        this.sessionId = sessionId;
        this.configKey = configKey == null ? "" : configKey;
        this.loggedIn = loggedIn;
        this.authenticated = authenticated;
        this.keyId = keyId == null ? "" : keyId;
        this.xua = xua == null ? "" : xua;
        this.accountId = accountId == null ? "" : accountId;
        this.nickname = nickname == null ? "" : nickname;
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        this.loginMethod = loginMethod == null ? "" : loginMethod;
    }
}
