/*
 * Runnable that sends one API request through the bridge's transport and settles the pending
 * request with the JSON result or a rejection. Whatever the outcome, including when nothing is
 * sent, the finally block removes the request from the bridge.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class QueryTask implements Runnable {
    public final String apiMethod;
    public final PendingRequest callback;
    public final String apiPath;
    public final NativeBridge session;
    public final Map headers;
    public final HashMap params;

    public QueryTask(NativeBridge nativeBridge, PendingRequest pendingRequest, String apiPath, String apiMethod, HashMap params, LinkedHashMap headers) {
        this.session = nativeBridge;
        this.callback = pendingRequest;
        this.apiPath = apiPath;
        this.apiMethod = apiMethod;
        this.params = params;
        this.headers = headers;
    }

    @Override
    public final void run() {
        NativeBridge nativeBridge = this.session;
        PendingRequest pendingRequest = this.callback;
        String apiPath = this.apiPath;
        String apiMethod = this.apiMethod;
        HashMap params = this.params;
        Map headers = this.headers;
        try {
            // If tryAcquire fails, the request is neither sent nor settled here; it is only
            // removed in finally.
            if (pendingRequest.tryAcquire()) {
                JSONObject request = nativeBridge.transport.request(apiPath, apiMethod, params, headers, pendingRequest.gate);
                // Disposal is checked under stateMonitor after the network call returns. A bridge
                // disposed mid-request therefore rejects the request as cancelled instead of
                // delivering a result.
                synchronized (nativeBridge.stateMonitor) {
                    if (nativeBridge.disposed) {
                        pendingRequest.rejectCancelled();
                        return;
                    }
                }
                if (pendingRequest.isCancelled()) {
                    pendingRequest.rejectCancelled();
                    return;
                }
                // The session is refreshed after success and after API errors, but not after
                // cancellation or disposal.
                nativeBridge.refreshSession(false, false);
                pendingRequest.resolve(request);
            }
        } catch (ApiException2 e) {
            if (pendingRequest.isCancelled() || nativeBridge.isDisposed()) {
                pendingRequest.rejectCancelled();
            } else {
                nativeBridge.refreshSession(false, false);
                // Uses the payload built from the API exception and falls back to the exception's
                // message when that payload is null.
                String buildErrorPayload = NativeBridge.buildErrorPayload(e);
                if (buildErrorPayload == null) {
                    buildErrorPayload = e.getMessage();
                }
                pendingRequest.reject(buildErrorPayload);
            }
        } catch (RuntimeException unused) {
            pendingRequest.reject("服务暂不可用，请稍后重试");
        } finally {
            nativeBridge.removePendingRequest(pendingRequest);
        }
    }
}
