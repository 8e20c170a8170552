package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Passes one engine WebSocket's events to the engine. Open, failure and close each try to settle
 * the socket, so the engine hears open once and closed once; messages go on as bytes.
 */
public final class HostWebSocketListener extends WebSocketListener {
    public final HostWebSocketState state;
    public final long callId;
    public final WebSocketSink sink;

    public HostWebSocketListener(HostWebSocketState state, long callId, WebSocketSink sink) {
        this.state = state;
        this.callId = callId;
        this.sink = sink;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        state.cancelHandshakeTimeout();
        // Only the first of open, timeout, failure or an early close wins. A losing socket is
        // cancelled.
        if (state.settled.compareAndSet(false, true)
                && DradaBexHostNetwork.getWebSockets().get(callId) == state && !state.closeRequested) {
            state.webSocket = webSocket;
            DradaBexHostNetwork.notifyWebSocketOpen(callId);
            return;
        }
        webSocket.cancel();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (DradaBexHostNetwork.getWebSockets().get(callId) == state) {
            DradaBexHostNetwork.notifyWebSocketData(callId, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (DradaBexHostNetwork.getWebSockets().get(callId) == state) {
            DradaBexHostNetwork.notifyWebSocketData(callId, bytes.toByteArray());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close; the engine hears closed in onClosed.
        webSocket.close(code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        state.cancelHandshakeTimeout();
        state.settled.set(true);
        // The two-argument remove succeeds only while the id still maps to this socket, so close
        // and failure are reported at most once per registration.
        if (DradaBexHostNetwork.getWebSockets().remove(callId, state)) {
            DradaBexHostNetwork.notifyWebSocketClosed(code, callId, reason == null ? "" : reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        state.cancelHandshakeTimeout();
        state.settled.set(true);
        if (DradaBexHostNetwork.getWebSockets().remove(callId, state)) {
            // The error goes first, then a close with code 0.
            DradaBexHostNetwork.notifyWebSocketError(callId, "WebSocket transport failed");
            DradaBexHostNetwork.notifyWebSocketClosed(0, callId, "WebSocket transport failed");
        }
    }
}
