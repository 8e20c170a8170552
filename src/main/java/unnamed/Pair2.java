package unnamed;

/**
 * Immutable pair. Nothing here rejects null for either field.
 */
public final class Pair2 {
    public final ReleaseLatch first;
    public final CasLockHandle second;

    public Pair2(ReleaseLatch ff, CasLockHandle fl) {
        super();
        this.first = ff;
        this.second = fl;
    }
}
