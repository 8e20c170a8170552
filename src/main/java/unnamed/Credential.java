package unnamed;

/**
 * The signed-in user's MAC credential that the account server issues and the secure store keeps:
 * key id, access token and MAC key. source tells where it came from (0 read back from the store, 1
 * issued by the server in this process).
 */
public final class Credential {
    public final String kid;
    public final String accessToken;
    public final String macKey;
    public final int source;

    public Credential(String kid, String accessToken, String macKey, int source) {
        this.kid = kid;
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.source = source;
    }

    /** A credential signs requests only with all three parts present. */
    public boolean isValid() {
        return kid != null && !kid.isEmpty() && accessToken != null && !accessToken.isEmpty()
                && macKey != null && !macKey.isEmpty();
    }
}
