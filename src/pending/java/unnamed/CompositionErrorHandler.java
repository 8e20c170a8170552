/*
 * Handles a failure delivered as a Throwable: network and transport errors are logged as a
 * warning, and any other throwable is rethrown wrapped in IllegalStateException. A result that is
 * not a Throwable fails the cast.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

public final class CompositionErrorHandler implements ResultCallback {

    @Override
    public final void onResult(Object result) {
        Throwable throwable = (Throwable) result;
        MeasureCache listener = PathUtils.measureCache;
        // Only the seven listed exception types, including their subclasses, reach the warning.
        // For example, an UnknownHostException is logged, while a NumberFormatException is thrown
        // wrapped.
        if (!(throwable instanceof SocketException)) {
            if (!(throwable instanceof ClosedChannelException)) {
                if (!(throwable instanceof InterruptedIOException)) {
                    if (!(throwable instanceof ProtocolException)) {
                        if (!(throwable instanceof SSLException)) {
                            if (!(throwable instanceof UnknownHostException)) {
                                if (!(throwable instanceof UnknownServiceException)) {
                                    throw new IllegalStateException("Unable to parse composition", throwable);
                                }
                            }
                        }
                    }
                }
            }
        }
        DebugLog.warning("Unable to load composition.", throwable);
    }
}
