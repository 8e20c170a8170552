package unnamed;

/** Values of the Ionia request headers (IoniaCall). */
public final class HeaderCodec {
    private HeaderCodec() {
    }

    /**
     * X-Lite-Mid: the id of the key the request was encrypted under, the key version's part before its
     * first '.' (the whole version when it has none). The first commit does not give the key-version
     * scheme beyond this.
     */
    public static String midOf(String keyVersion) {
        int dot = keyVersion.indexOf('.');
        return dot < 0 ? keyVersion : keyVersion.substring(0, dot);
    }
}
