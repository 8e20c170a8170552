package unnamed;

/** The digest a downloaded resource must match: algorithm "md5" or "sha256" and its hex value. */
public final class ExpectedDigest {
    public final String algorithm;
    public final String digest;

    public ExpectedDigest(String algorithm, String digest) {
        this.algorithm = algorithm;
        this.digest = digest;
    }
}
