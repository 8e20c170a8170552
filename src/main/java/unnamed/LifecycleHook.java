package unnamed;

/**
 * The hook a mini-game rewarded ad (RewardedVideoAdImpl, kind 26) keeps on its own life. Nothing
 * in the first commit reads or runs it, so it only holds its owner and kind.
 */
public final class LifecycleHook {
    public final Object owner;
    public final int kind;

    public LifecycleHook(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
