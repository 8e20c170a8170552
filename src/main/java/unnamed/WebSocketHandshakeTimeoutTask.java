package unnamed;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import okhttp3.WebSocket;

/**
 * Fails an engine WebSocket whose handshake did not finish in time: it is torn down and the engine
 * hears an error and then closed, unless the socket settled first.
 */
public final class WebSocketHandshakeTimeoutTask implements Runnable {
    public final HostWebSocketState state;
    public final long callId;
    public final long timeoutMs;
    public final WebSocketSink sink;

    public WebSocketHandshakeTimeoutTask(HostWebSocketState state, long callId, long timeoutMs, WebSocketSink sink) {
        this.state = state;
        this.callId = callId;
        this.timeoutMs = timeoutMs;
        this.sink = sink;
    }

    @Override
    public final void run() {
        if (!state.settled.compareAndSet(false, true)) {
            return;
        }
        WebSocket socket = state.webSocket;
        if (socket != null) {
            socket.cancel();
        }
        if (DradaBexHostNetwork.getWebSockets().remove(callId, state)) {
            String message = "WebSocket handshake timed out after " + timeoutMs + " ms";
            DradaBexHostNetwork.notifyWebSocketError(callId, message);
            DradaBexHostNetwork.notifyWebSocketClosed(0, callId, message);
        }
    }
}
