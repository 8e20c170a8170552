package unnamed;

/**
 * A launch argument's game as click prefetch reads it: the game base URL, the game version (may
 * be empty) and the tag ("latest" when none is given).
 */
public final class NativeView {
    public final String gameUrl;
    public final String version;
    public final String tag;
    public final int kind;
    public final boolean flag;

    public NativeView(String gameUrl, String version, String tag, int kind, boolean flag) {
        this.gameUrl = gameUrl;
        this.version = version;
        this.tag = tag;
        this.kind = kind;
        this.flag = flag;
    }
}
