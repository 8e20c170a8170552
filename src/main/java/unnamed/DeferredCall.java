/*
 * Packages a deferred call to IdentityFetcher.resolveStatus as a Runnable, so it can be queued and
 * executed elsewhere. The constructor captures the target, the two ints and the payload, and run
 * later passes them on. The kind value picks a switch branch in run, and every branch, including
 * default, makes the same resolveStatus call with first, second and payload.
 */
package unnamed;

public final class DeferredCall implements Runnable {
    public final int kind;
    public final IdentityFetcher target;
    public final int first;
    public final int second;
    public final TlsProtocolUiProvider payload;

    public DeferredCall(IdentityFetcher target, int first, int second, TlsProtocolUiProvider payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Any kind value outside 0 to 2 falls to default, so an unknown kind still performs the
        // call rather than being dropped.
        switch (this.kind) {
            case 0: {
                int second = this.second;
                TlsProtocolUiProvider payload = this.payload;
                this.target.resolveStatus(this.first, second, payload);
                break;
            }
            case 1: {
                int second = this.second;
                TlsProtocolUiProvider payload = this.payload;
                this.target.resolveStatus(this.first, second, payload);
                break;
            }
            case 2: {
                int second = this.second;
                TlsProtocolUiProvider payload = this.payload;
                this.target.resolveStatus(this.first, second, payload);
                break;
            }
            default: {
                int second = this.second;
                TlsProtocolUiProvider payload = this.payload;
                this.target.resolveStatus(this.first, second, payload);
                break;
            }
        }
    }
}
