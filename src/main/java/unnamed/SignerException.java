package unnamed;

/** A device signing or identity step failed; code names why (SignerErrors). */
public class SignerException extends Exception {
    public final String code;

    public SignerException(String code) {
        super(code);
        this.code = code;
    }

    public SignerException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }
}
