package unnamed;

/**
 * One event that ResourceCore.nextEvent reads from the native resource core; ResourceStore
 * dispatches it by kind.
 */
public final class ResourceEvent {
    public int kind;
    public int state;
    public int code;
    public int httpCode;
    public int priority;
    public int digestKind;
    public long downloadId;
    public long jobKey;
    public long offset;
    public long limit;
    public long size;
    public long timestamp;
    public String digest;
}
