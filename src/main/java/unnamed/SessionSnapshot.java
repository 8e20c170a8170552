package unnamed;

/**
 * The account state as the bridge reads it for one check: signed in, the account's id, name and
 * avatar, whether authenticated, the key id, the session id and how the user signed in.
 */
public final class SessionSnapshot {
    public final boolean loggedIn;
    public final String accountId;
    public final String nickname;
    public final boolean authenticated;
    public final String keyId;
    public final String sessionId;
    public final String avatarUrl;
    public final String loginMethod;

    public SessionSnapshot(boolean loggedIn, String accountId, String nickname, boolean authenticated,
            String keyId, String sessionId, String avatarUrl, String loginMethod) {
        this.loggedIn = loggedIn;
        this.accountId = accountId;
        this.nickname = nickname;
        this.authenticated = authenticated;
        this.keyId = keyId;
        this.sessionId = sessionId;
        this.avatarUrl = avatarUrl;
        this.loginMethod = loginMethod;
    }

    /** The signed-in account's id (null when no one is signed in). */
    public String id() {
        return accountId;
    }
}
