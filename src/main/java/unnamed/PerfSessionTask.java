package unnamed;

import org.json.JSONObject;

/**
 * A performance entry the page sends (kind 0 a video session, 1 a page load), handed to the
 * bridge's analytics on the host pool after the page has its reply.
 */
public final class PerfSessionTask implements Runnable {
    public final NativeBridge host;
    public final JSONObject entry;
    public final int kind;

    public PerfSessionTask(NativeBridge host, JSONObject entry, int kind) {
        this.host = host;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.sendAnalytics(entry);
    }
}
