package unnamed;

/**
 * The signed-in account a launch is started under: the account, the key id of its stored MAC
 * credential and the sign-in session. The launch is bound to it and settles only while the
 * bridge's session is still this one.
 */
public final class LaunchCredentials {
    public final String accountId;
    public final String keyId;
    public final String sessionId;

    private LaunchCredentials(String accountId, String keyId, String sessionId) {
        this.accountId = accountId;
        this.keyId = keyId;
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    /** Null unless an account is signed in with a stored credential. */
    public static LaunchCredentials from(NativeBridge bridge) {
        final SessionSnapshot session = bridge.buildSession();
        if (!session.loggedIn || !session.authenticated || session.accountId == null
                || session.accountId.isEmpty() || session.keyId == null || session.keyId.isEmpty()) {
            return null;
        }
        return new LaunchCredentials(session.accountId, session.keyId, session.sessionId);
    }

    /** What the admission binding key carries for the account: the account and its key id. */
    public String getNativeIdentityKey() {
        return accountId + "/" + keyId;
    }

    /** The bridge is still signed in as this account, with this credential and session. */
    public boolean matchesSession(NativeBridge bridge) {
        return equals(from(bridge));
    }

    /**
     * The session is still signed in as this account, with this credential and session, and the
     * host grants authorization scopes at all.
     */
    public boolean matches(SessionSnapshot session, boolean scoped) {
        return scoped && session.loggedIn && session.authenticated && accountId.equals(session.accountId)
                && keyId.equals(session.keyId) && sessionId.equals(session.sessionId == null ? "" : session.sessionId);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LaunchCredentials)) {
            return false;
        }
        final LaunchCredentials that = (LaunchCredentials) other;
        return accountId.equals(that.accountId) && keyId.equals(that.keyId) && sessionId.equals(that.sessionId);
    }

    @Override
    public int hashCode() {
        return (accountId.hashCode() * 31 + keyId.hashCode()) * 31 + sessionId.hashCode();
    }
}
