package unnamed;

/**
 * Whether the SCE engine counts as active in this process; its launch failure
 * (ActivityLazyFactory kind 9) clears it before the failure is handled.
 */
public final class EngineFlags {
    public static volatile boolean active;

    private EngineFlags() {
    }
}
