package unnamed;

/**
 * Two values handed on together, tagged by kind. Kind 18 is an accepted upload token's plan
 * (VerificationRequests.parseToken): first the token's access key, second its bucket, which the discovery request names.
 */
public final class FpsMonitor {
    public final Object first;
    public final Object second;
    public final int kind;

    public FpsMonitor(Object first, Object second, int kind, boolean unused) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }
}
