package unnamed;

/**
 * The script call that native code makes into an H5 game page: callPrefix, then the call's JSON
 * arguments and ")".
 */
public final class NativeCallBridge {
    public static volatile String callPrefix;

    private NativeCallBridge() {
    }
}
