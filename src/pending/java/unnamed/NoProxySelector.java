/*
 * A proxy selector that always chooses a direct connection. connectFailed ignores failures, since
 * there is no proxy to skip.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    /**
     * Has no state, so one shared instance serves every caller.
     */
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public final void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    @Override
    public final List select(URI uri) {
        if (uri == null) {
            // A null URI is rejected instead of getting a direct connection.
            throw new IllegalArgumentException("uri must not be null");
        }
        return CommonUtils2.singletonList2(Proxy.NO_PROXY);
    }
}
