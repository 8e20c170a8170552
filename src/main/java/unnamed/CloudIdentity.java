package unnamed;

/**
 * The signed-in account a cloud-save call runs as, as the host reports it for one mini-game: the
 * user and session, the access token's key id and key, and the X-UA the calls carry.
 */
public final class CloudIdentity {
    public final String miniappId;
    public final String currentUserId;
    public final String session;
    public final String authKeyId;
    public final String accessTokenKey;
    public final String xua;

    public CloudIdentity(String miniappId, String currentUserId, String session, String authKeyId,
            String accessTokenKey, String xua) {
        this.miniappId = miniappId;
        this.currentUserId = currentUserId;
        this.session = session;
        this.authKeyId = authKeyId;
        this.accessTokenKey = accessTokenKey;
        this.xua = xua;
    }

    /** Usable only with every part present; a partial identity cannot sign a call. */
    public boolean isValid() {
        return !miniappId.isEmpty() && !currentUserId.isEmpty() && !session.isEmpty()
                && !authKeyId.isEmpty() && !accessTokenKey.isEmpty() && !xua.isEmpty();
    }
}
