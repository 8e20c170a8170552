package unnamed;

/** Makes the signer's failures: "UNSUPPORTED" (no usable device key), "UNAVAILABLE" (not now). */
public final class SignerErrors {
    private SignerErrors() {
    }

    public static SignerException create(String code) {
        return new SignerException(code);
    }
}
