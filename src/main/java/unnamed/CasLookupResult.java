package unnamed;

/**
 * Outcome of taking a CAS entry's lock: status 1 taken (value holds the lock), 2 held by another
 * writer, 3 not available (no cache directory or no key). code tells where the answer came from.
 */
public final class CasLookupResult {
    public final int status;
    public final Object value;
    public final int code;

    public CasLookupResult(int status, Object value, int code) {
        this.status = status;
        this.value = value;
        this.code = code;
    }
}
