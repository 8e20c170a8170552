package unnamed;

import org.json.JSONObject;

/**
 * What one NativeBridge.runRefresh came to: cancelled, stale (the version moved before the
 * request, the current privacy state standing as result), committed, and the request's result.
 */
public final class RefreshOutcome {
    public final boolean cancelled;
    public final boolean stale;
    public final boolean committed;
    public final JSONObject result;

    public RefreshOutcome(boolean cancelled, boolean stale, boolean committed, JSONObject result) {
        this.cancelled = cancelled;
        this.stale = stale;
        this.committed = committed;
        this.result = result;
    }
}
