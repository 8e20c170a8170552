/*
 * Checked exception carrying a numeric error code and a retry delay that is never negative.
 */
package unnamed;

public final class HeartbeatException extends Exception {
    public final int code;
    public static final int NO_ERROR;
    public final long retryAfter;

    static {
        NO_ERROR = 0;
    }

    public HeartbeatException(int i, long j, String str) {
        // str must be non-null; a code described as "X" with str "busy" gives "X:busy".
        super(MiscUtils.describeErrorCode(i) + (str.isEmpty() ? "" : ":".concat(str)));
        this.code = i;
        // Negative delays are clamped, so -5 becomes 0.
        this.retryAfter = Math.max(0L, j);
    }
}
