package unnamed;

/**
 * Immutable pair. Nothing here rejects null for either field.
 */
public final class ClaimedHttpLocks {
    public final ReleaseLatch first;
    public final CasLockHandle second;

    public ClaimedHttpLocks(ReleaseLatch ff, CasLockHandle fl) {
        super();
        this.first = ff;
        this.second = fl;
    }
}
