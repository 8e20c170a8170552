package unnamed;

/** A payload signed with a device key: the key's alias, the purpose it was signed for, the signature. */
public final class SignedPayload {
    public final String alias;
    public final String purpose;
    public final byte[] signature;

    public SignedPayload(String alias, String purpose, byte[] signature) {
        this.alias = alias;
        this.purpose = purpose;
        this.signature = signature;
    }
}
