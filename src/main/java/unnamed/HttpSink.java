package unnamed;

/**
 * Where an engine HTTP request's headers, body and completion go. The engine's own sink is
 * NativeHostSink; tests may install another through DradaBexHostNetwork.installForTest.
 */
public interface HttpSink {
}
