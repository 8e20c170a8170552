/*
 * Creates Conscrypt adapters only for sockets that Conscrypt reports as its own, and only while
 * ConscryptAdapter.supported is set; createSocketAdapter ignores the socket and returns a new
 * adapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketFactory implements SocketAdapterFactory {
    @Override // unnamed.SocketAdapterFactory
    public final boolean isSupported(SSLSocket sslSocket) {
        return ConscryptAdapter.supported && Conscrypt.isConscrypt(sslSocket);
    }

    @Override // unnamed.SocketAdapterFactory
    public final SslSocketAdapter createSocketAdapter(SSLSocket sslSocket) {
        return new ConscryptAdapter();
    }
}
