package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * One lite.personalInfo request on the bridge's pool: "list" reads the personal information the
 * app keeps about the signed-in user, "export" asks the server to send a copy to the given email.
 * Settles its PendingRequest the way QueryTask does (cancelled after disposal or cancel, the API's
 * error payload on failure) and always leaves the bridge's request table.
 */
public final class DataRequestTask implements Runnable {
    public static final String PATH = "/v1/personal-info";

    public final NativeBridge session;
    public final PendingRequest callback;
    public final String action;
    public final String email;
    public final int kind;

    public DataRequestTask(NativeBridge session, PendingRequest callback, String action, String email, int kind) {
        this.session = session;
        this.callback = callback;
        this.action = action;
        this.email = email;
        this.kind = kind;
    }

    @Override
    public void run() {
        NativeBridge bridge = this.session;
        PendingRequest pending = this.callback;
        try {
            if (pending.tryAcquire()) {
                JSONObject result;
                if ("export".equals(action)) {
                    LinkedHashMap<String, Object> body = new LinkedHashMap<>();
                    body.put("email", email);
                    result = bridge.transport.request(PATH + "/export", "POST", new HashMap<>(), body, pending.gate);
                } else {
                    result = bridge.transport.request(PATH, "GET", new HashMap<>(), null, pending.gate);
                }
                synchronized (bridge.stateMonitor) {
                    if (bridge.disposed) {
                        pending.rejectCancelled();
                        return;
                    }
                }
                if (pending.isCancelled()) {
                    pending.rejectCancelled();
                    return;
                }
                pending.resolve(result);
            }
        } catch (ApiException2 e) {
            if (pending.isCancelled() || bridge.isDisposed()) {
                pending.rejectCancelled();
            } else {
                String payload = NativeBridge.buildErrorPayload(e);
                pending.reject(payload == null ? e.getMessage() : payload);
            }
        } catch (RuntimeException e) {
            pending.reject("\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        } finally {
            bridge.removePendingRequest(pending);
        }
    }
}
