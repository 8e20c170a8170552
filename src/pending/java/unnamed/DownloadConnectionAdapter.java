package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Forwards both interfaces' calls unchanged to delegate, with no checks of its own. Null arguments
 * and IOExceptions pass straight through.
 */
public final class DownloadConnectionAdapter implements com.tapsdk.tapad.internal.runtime.download.p, com.tapsdk.tapad.internal.runtime.download.q {
    public final com.tapsdk.tapad.internal.runtime.download.o delegate;

    public DownloadConnectionAdapter(com.tapsdk.tapad.internal.runtime.download.o downloadTask) {
        this.delegate = downloadTask;
    }

    @Override
    public HttpURLConnection a(String url, String etag, String proxy, com.tapsdk.tapad.internal.runtime.download.q guard) throws IOException {
        return this.delegate.a(url, etag, proxy, guard);
    }

    @Override
    public boolean a(HttpURLConnection conn) {
        return this.delegate.a(conn);
    }
}
