package unnamed;

/** Signs with this install's device key; refuses when no such key can be used. */
public interface SignerBackend {
    void reset();

    boolean available();

    SignedPayload sign(String alias, String purpose, byte[] payload) throws SignerException;
}
