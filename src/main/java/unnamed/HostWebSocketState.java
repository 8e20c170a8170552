package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.WebSocket;

/**
 * One engine WebSocket (registered in DradaBexHostNetwork's socket table). settled is won once,
 * by the open, the handshake timeout, a failure or an early close, so the engine hears open or
 * closed for it exactly once.
 */
public final class HostWebSocketState {
    public final WebSocketSink sink;
    public final long pingIntervalMs;
    public volatile WebSocket webSocket;
    public final AtomicBoolean settled = new AtomicBoolean(false);
    public volatile boolean closeRequested;
    public volatile String closeReason = "";
    public volatile ScheduledFuture<?> handshakeTimeout;

    public HostWebSocketState(WebSocketSink sink, long pingIntervalMs) {
        this.sink = sink;
        this.pingIntervalMs = pingIntervalMs;
    }

    public final void cancelHandshakeTimeout() {
        ScheduledFuture<?> timeout = handshakeTimeout;
        handshakeTimeout = null;
        if (timeout != null) {
            timeout.cancel(false);
        }
    }
}
