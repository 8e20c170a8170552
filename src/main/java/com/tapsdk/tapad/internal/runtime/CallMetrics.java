package com.tapsdk.tapad.internal.runtime;

import android.util.Log;

/**
 * Timings of one runtime HTTP call, filled by its event listener and the manager. Millisecond
 * values stay -1 for stages that never ran; durationMillis is the body read.
 */
public final class CallMetrics {
    private static final String TAG = "DirichletHttp";

    public final int requestId;
    public final String url;
    public long requestStartNanos;
    public long callStartNanos;
    public long dnsStartNanos;
    public long connectStartNanos;
    public long secureConnectStartNanos;
    public long requestHeadersStartNanos;
    public long requestHeadersEndNanos;
    public long requestBodyStartNanos;
    public long requestBodyEndNanos;
    public long responseHeadersStartNanos;
    public long responseBodyStartNanos;
    public boolean connectionReused;
    public long queueMs = -1;
    public long callMs = -1;
    public long dnsMs = -1;
    public long connectMs = -1;
    public long secureConnectMs = -1;
    public long requestHeadersMs = -1;
    public long requestBodyMs = -1;
    public long waitMs = -1;
    public long responseHeadersMs = -1;
    public long responseBodyMs = -1;
    public long durationMillis = -1;
    public long responseMs = -1;
    public long dispatchMs = -1;

    public CallMetrics(int requestId, String url) {
        this.requestId = requestId;
        this.url = url;
    }

    /** Logs the call's timings once it has ended; error is null for a delivered response. */
    public void report(String error) {
        if (!Log.isLoggable(TAG, Log.DEBUG)) {
            return;
        }
        Log.d(TAG, "request " + requestId + (error == null ? "" : " error=" + error)
                + " queue=" + queueMs + " dns=" + dnsMs + " connect=" + connectMs + " tls=" + secureConnectMs
                + " reused=" + connectionReused + " wait=" + waitMs + " body=" + durationMillis
                + " call=" + callMs + " response=" + responseMs + " dispatch=" + dispatchMs);
    }
}
