/*
 * Socket adapter that uses Android's SSLSockets and SSLParameters to offer ALPN protocols on a TLS
 * socket and to read back the negotiated one.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidAlpnSocketAdapter implements SocketAdapter {
    @Override
    public final boolean a(SSLSocket socket) {
        return SSLSockets.isSupportedSocket(socket);
    }

    @Override
    public final void b(SSLSocket socket, String host, List protocols, HandshakeOptions options) throws IOException {
        // Protocols are converted to their names and set as the application protocols before the
        // handshake; an IllegalArgumentException from the platform is rethrown as an IOException.
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        try {
            ApiCompat.enableSessionTickets(socket);
            SSLParameters sslParameters = socket.getSSLParameters();
            Marker marker = Marker.INSTANCE;
            String[] protocolNames = (String[]) TlsProtocolUiProvider.toProtocolNames(protocols).toArray(new String[0]);
            sslParameters.setApplicationProtocols(protocolNames);
            socket.setSSLParameters(sslParameters);
        } catch (IllegalArgumentException e) {
            throw new IOException("Android internal error", e);
        }
    }

    @Override
    public final boolean c() {
        Marker marker = Marker.INSTANCE;
        // SSLSockets exists only from API level 29, hence the version check.
        return Build.VERSION.SDK_INT >= 29;
    }

    @Override
    public final String d(SSLSocket socket) {
        try {
            String applicationProtocol = socket.getApplicationProtocol();
            // getApplicationProtocol gives null before the handshake and an empty string when no
            // protocol was negotiated; both of these, and an unsupported socket, map to null.
            if (applicationProtocol != null && !applicationProtocol.equals("")) {
                return applicationProtocol;
            }
        } catch (UnsupportedOperationException ignored) {
        }
        return null;
    }
}
