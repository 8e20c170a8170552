package unnamed;

/**
 * What one NativeBridge.runRefresh came to: closed (the bridge was disposed before or during the
 * request), done (the version moved before the request, and data is the current privacy state,
 * handed back as it is), refreshed (the refresh was committed), and the request's data.
 */
public final class RefreshOutcome {
    public final boolean closed;
    public final boolean done;
    public final boolean refreshed;
    public final Object data;

    public RefreshOutcome(boolean closed, boolean done, boolean refreshed, Object data) {
        this.closed = closed;
        this.done = done;
        this.refreshed = refreshed;
        this.data = data;
    }
}
