/*
 * Exposes one FileDownloadTask through both the connection-opening and the continue-check
 * interfaces, so the task can be handed wherever either is expected. Each method passes its
 * arguments through unchanged and returns the task's result.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class DownloadConnectionAdapter implements com.tapsdk.tapad.internal.runtime.download.ConnectionOpener, com.tapsdk.tapad.internal.runtime.download.ConnectionGuard {
    public final com.tapsdk.tapad.internal.runtime.download.FileDownloadTask delegate;

    public DownloadConnectionAdapter(com.tapsdk.tapad.internal.runtime.download.FileDownloadTask downloadTask) {
        this.delegate = downloadTask;
    }

    @Override
    public HttpURLConnection openConnection(String url, String etag, String proxy, com.tapsdk.tapad.internal.runtime.download.ConnectionGuard guard) throws IOException {
        return this.delegate.openConnection(url, etag, proxy, guard);
    }

    @Override
    public boolean canContinue(HttpURLConnection conn) {
        return this.delegate.canContinue(conn);
    }
}
