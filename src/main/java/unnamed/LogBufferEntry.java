package unnamed;

/** One entry of TapLogBuffer's in-memory buffer: the level, where it came from, and what was logged. */
public final class LogBufferEntry {
    public final int type;
    public final String module;
    public final String tag;
    public final String message;
    public final Throwable error;

    public LogBufferEntry(int type, String module, String tag, String message, Throwable error) {
        this.type = type;
        this.module = module;
        this.tag = tag;
        this.message = message;
        this.error = error;
    }
}
