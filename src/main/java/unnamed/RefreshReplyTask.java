/*
 * Runs one refresh on a NativeBridge and answers the host's NshHostReply with the outcome.
 * NativeBridge.runRefresh gets the bridge's eventLock and stateMonitor plus several bridge-bound
 * helpers. A closed result rejects with a page-closed message, and a done result resolves with the
 * data as is. Otherwise the session is refreshed and the privacy flags are merged into the data
 * before resolving. Only after resolving, and only when a refresh both ran and was requested, does
 * the task apply the key and resume analytics. An ApiException2 anywhere refreshes the session and
 * rejects with its message.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.host.AppHost;

import org.json.JSONException;
import org.json.JSONObject;

public final class RefreshReplyTask implements Runnable {
    public final NativeBridge owner;
    /**
     * Compared with bridge.lastTimestamp to tell whether this request is still the latest one.
     */
    public final long requestId;
    public final boolean shouldRefresh;
    public final NshHostReply reply;
    public final long timestamp;

    public RefreshReplyTask(NativeBridge nativeBridge, long requestId, boolean shouldRefresh, NshHostReply nshHostReply, long timestamp) {
        this.owner = nativeBridge;
        this.requestId = requestId;
        this.shouldRefresh = shouldRefresh;
        this.reply = nshHostReply;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        NativeBridge bridge = this.owner;
        long requestId = this.requestId;
        boolean shouldRefresh = this.shouldRefresh;
        NshHostReply nshHostReply = this.reply;
        long timestamp = this.timestamp;

        try {
            RefreshOutcome refreshResult = NativeBridge.runRefresh(bridge.eventLock, bridge.stateMonitor, new BooleanSupplierAdapter(bridge, 1), new ConfigValues(bridge, 1), new ExitReportBridge(bridge), requestId, shouldRefresh, new RefreshCallback(bridge));
            if (refreshResult.closed) {
                nshHostReply.reject("页面已关闭");
                return;
            }

            JSONObject payload = (JSONObject) refreshResult.data;
            if (refreshResult.done) {
                nshHostReply.resolve(payload);
                return;
            }

            boolean refreshed = refreshResult.refreshed;
            // Activation needs both a refresh that ran and a request that asked for one. With
            // refreshed true but shouldRefresh false, the reply still resolves, but onForeground
            // and the analytics steps are skipped.
            boolean activate = refreshed && shouldRefresh;
            if (activate) {
                bridge.onForeground(true);
            }

            bridge.refreshSession(false, false);
            JSONObject privacyState = bridge.buildPrivacyState();
            // optBoolean yields false for a missing flag. A JSONException from put is swallowed,
            // so the reply is still resolved, possibly without the flags.
            try {
                payload.put("privacyAccepted", privacyState.optBoolean("privacyAccepted", false));
                payload.put("privacyConsentCurrent", privacyState.optBoolean("privacyConsentCurrent", false));
            } catch (JSONException ignored) {
            }

            // Resolved before the activation steps, so the host's answer does not wait for key
            // application or analytics.
            nshHostReply.resolve(payload);
            if (activate) {
                bridge.applyThemisKey(timestamp);
                TapDbReporter ksLogcat = bridge.analyticsBridge;
                boolean isCurrent = true;
                synchronized (bridge.stateMonitor) {
                    // Only the latest request on a live bridge may resume reporting
                    if (bridge.disposed || bridge.lastTimestamp != requestId) {
                        isCurrent = false;
                    }
                    if (isCurrent && ksLogcat != null) {
                        ksLogcat.renewSession();
                    }
                }

                // The dispatch runs outside the lock and re-reads analyticsBridge, so it is
                // skipped if that field is null at this point.
                if (isCurrent) {
                    AppHost appHost = bridge.transport;
                    TapDbReporter kssLogcat = bridge.analyticsBridge;
                    if (kssLogcat != null) {
                        appHost.currentSession();
                        TlsProtocolUiProvider tlsProtocolUiProvider = new TlsProtocolUiProvider(0);
                        appHost.currentSessionId();
                        kssLogcat.dispatchEvent(tlsProtocolUiProvider);
                    }
                }
            }
        } catch (ApiException2 apiException) {
            bridge.refreshSession(false, false);
            nshHostReply.reject(apiException.getMessage());
        }
    }
}
