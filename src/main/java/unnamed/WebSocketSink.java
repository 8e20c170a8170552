package unnamed;

/**
 * Where an engine WebSocket's open, data, error and close go. The engine's own sink is
 * NativeHostSink.
 */
public interface WebSocketSink {
}
