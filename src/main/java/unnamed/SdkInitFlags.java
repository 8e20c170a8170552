package unnamed;

/**
 * Process-wide marks of one-time setup the game launcher does: each flag is also the monitor its
 * setup runs under, and is set only once the whole setup has succeeded, so a failed one is tried
 * again by the next launch.
 */
public final class SdkInitFlags {
    /** The page listener classes handed to the game container. */
    public static final Flag pageListeners = new Flag();
    /** The main SDK's deferred startup steps a launch needs. */
    public static final Flag mainSdk = new Flag();

    private SdkInitFlags() {
    }

    public static final class Flag {
        public boolean done;
    }
}
