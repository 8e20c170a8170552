package unnamed;

import javax.net.ssl.SSLSocket;

public final class TlsSocketAdapterFactory implements SocketAdapterFactory {
    @Override
    public final boolean matchesSocket(SSLSocket sSLSocket) {
        // Reading the flag initializes TlsSocketAdapter; the value itself is not used
        boolean supported = TlsSocketAdapter.isSupported;
        // Always false, so this factory never matches a socket.
        return false;
    }

    @Override
    public final SslSocketAdapter create(SSLSocket sSLSocket) {
        // Returns a new adapter for any socket without inspecting the argument.
        return new TlsSocketAdapter();
    }
}
