package unnamed;

/**
 * A partly downloaded CAS entry that can be resumed: the bytes already stored (offset), the full
 * length expected (totalLength) and the validator (ETag) the server must still match.
 */
public final class CasRangeInfo {
    public final long offset;
    public final long totalLength;
    public final String validator;

    public CasRangeInfo(long offset, long totalLength, String validator) {
        this.offset = offset;
        this.totalLength = totalLength;
        this.validator = validator == null ? "" : validator;
    }
}
