/*
 * Holds a ReleaseLatch and a CasLockHandle together so that both claimed locks pass around as one
 * value.
 */
package unnamed;

public final class ClaimedHttpLocks {
    public final ReleaseLatch first;
    public final CasLockHandle second;

    public ClaimedHttpLocks(ReleaseLatch fetchLock, CasLockHandle cacheLock) {
        super();
        this.first = fetchLock;
        this.second = cacheLock;
    }
}
