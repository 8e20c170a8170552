/*
 * An SslSocketAdapter that always reports itself supported and sends configuration and protocol
 * lookups to a delegate built by the SocketAdapterFactory. The delegate is created only inside
 * getOrCreateDelegate, under the object's lock, and once set it is reused for every later socket.
 * Until a supported socket arrives, configureSocket does nothing and getSelectedProtocol returns
 * null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Adapter that picks its real delegate lazily, on the first socket the factory supports.
 */
public final class DelegatingSocketProvider implements SslSocketAdapter {

    public final SocketAdapterFactory factory;
    /**
     * Stays null until the factory supports a socket. It is assigned only inside the synchronized
     * getOrCreateDelegate.
     */
    public SslSocketAdapter delegate;

    public DelegatingSocketProvider(SocketAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public final boolean matchesSocket(javax.net.ssl.SSLSocket sslSocket) {
        return factory.isSupported(sslSocket);
    }

    @Override
    public final void configureSocket(javax.net.ssl.SSLSocket sslSocket, String hostname,
                                List protocols, TlsExtension extension) throws IOException, NoSuchMethodException {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SslSocketAdapter delegate = getOrCreateDelegate(sslSocket);
        if (delegate != null) {
            delegate.configureSocket(sslSocket, hostname, protocols, extension);
        }
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final String getSelectedProtocol(javax.net.ssl.SSLSocket sslSocket) throws NoSuchMethodException {
        SslSocketAdapter delegate = getOrCreateDelegate(sslSocket);
        return delegate != null ? delegate.getSelectedProtocol(sslSocket) : null;
    }

    public final synchronized SslSocketAdapter getOrCreateDelegate(SSLSocket sslSocket) throws NoSuchMethodException {
        // A rejected socket leaves delegate null, so a later supported socket can still create it.
        // An existing delegate is returned even for sockets the factory would reject.
        if (delegate == null && factory.isSupported(sslSocket)) {
            delegate = factory.createAdapter(sslSocket);
        }
        return delegate;
    }
}
