package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.net.ssl.EchConfigList;
import android.net.ssl.InvalidEchDataException;
import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Configures TLS sockets through Android's SSLSockets API. a reports whether a socket is
 * supported. b enables session tickets, offers the given protocols for ALPN and, when given a
 * hostname and config, sets an ECH config list. c gates use on SDK level 37 or higher. d returns
 * the negotiated application protocol, or null when there is none.
 */
public final class t8 implements di3 {
    @Override // unnamed.di3
    public final boolean a(SSLSocket sslSocket) {
        return SSLSockets.isSupportedSocket(sslSocket);
    }

    @Override // unnamed.di3
    public final void b(SSLSocket sslSocket, String hostname, List protocols, qp echConfig) {
        try {
            Intrinsics.checkNotNullParameter(protocols, "protocols");
            ApiCompat.enableSessionTickets(sslSocket);
            SSLParameters sSLParameters;
            try {
                sSLParameters = sslSocket.getSSLParameters();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the platform is rewrapped so callers see an
                // IOException.
                throw new IOException("Android internal error", e);
            }
            BuildAdRequestContentUseCase platform = BuildAdRequestContentUseCase.INSTANCE;
            // The protocol list becomes the names offered during the ALPN handshake, and the
            // socket takes the updated parameters.
            sSLParameters.setApplicationProtocols((String[]) TlsProtocolUiProvider.toProtocolNames(protocols).toArray(new String[0]));
            sslSocket.setSSLParameters(sSLParameters);
            // ECH is set only when both hostname and echConfig are non-null. Bytes that fail to
            // parse are skipped, and the handshake proceeds without ECH.
            if (hostname != null && echConfig != null) {
                EchConfigList echConfigList = null;
                try {
                    echConfigList = EchConfigList.fromBytes(echConfig.k());
                } catch (InvalidEchDataException unused) {
                }
                if (echConfigList != null) {
                    SSLSockets.setEchConfigList(sslSocket, echConfigList);
                }
            }
        } catch (Throwable th) {
            // Every throwable, including a checked IOException, is rethrown unchanged.
            throw sneakyThrow(th);
        }
    }

    @Override // unnamed.di3
    public final boolean c() {
        BuildAdRequestContentUseCase platform = BuildAdRequestContentUseCase.INSTANCE;
        return Build.VERSION.SDK_INT >= 37;
    }

    @Override // unnamed.di3
    public final String d(SSLSocket sslSocket) {
        String applicationProtocol = sslSocket.getApplicationProtocol();
        // Null and empty both become null, so callers need only a null check.
        if (applicationProtocol == null || applicationProtocol.equals("")) {
            return null;
        }
        return applicationProtocol;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at run time, so the original throwable is thrown as is
        // and the method never returns.
        throw (T) thrown;
    }
}
