package unnamed;

import java.util.Map;
import java.util.UUID;

/**
 * One request a host call hands to the app's API (HostBridge3.sendRequest): the method (1 GET,
 * 2 POST), a path on the API origin or an https URL, extra headers, the body (null for none) and
 * the call's id, sent with it so the server can tell a retried call from a new one.
 */
public final class HostApiRequest {
    public final int method;
    public final String url;
    public final Map headers;
    public final byte[] body;
    public final UUID seq;

    public HostApiRequest(int method, String url, Map headers, byte[] body, UUID seq) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.seq = seq;
    }
}
