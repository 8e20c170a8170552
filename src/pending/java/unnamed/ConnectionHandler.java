/*
 * Abstract HTTP/2 session listener. Subclasses must handle frames, while the default applySettings
 * does nothing beyond null-checking the settings.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConnectionHandler {
    public abstract void onFrame(StreamFrame frame);
    public void applySettings(Http2Session connection, ConnectionSettings settings) {
        Intrinsics.checkNotNullParameter(settings, "settings");
    }
    public static final DefaultConnectionHandler DEFAULT_HELPER = new DefaultConnectionHandler();
}
