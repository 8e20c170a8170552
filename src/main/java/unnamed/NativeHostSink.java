package unnamed;

/**
 * The engine's end of the host network: responses and socket events go to the engine's natives.
 */
public final class NativeHostSink implements HttpSink, WebSocketSink {
}
