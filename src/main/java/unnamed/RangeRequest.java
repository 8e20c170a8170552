package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request of an APK update (ApkUpdater): a GET of the update URL, with a Range header and
 * the ETag the ranges must still match (If-Range) when given. While open, its call is among the
 * updater's cancelables, so a cancel aborts it. Closing counts its timings into the transfer's
 * stats; a request closed before it was done has its call cancelled, so a half-read body is not
 * handed back to the connection pool.
 */
public final class RangeRequest implements AutoCloseable {
    public final ApkUpdater updater;
    public final Call call;
    public final Response response;
    public final ResponseProgress progress = new ResponseProgress();
    public boolean done;
    private boolean closed;

    public RangeRequest(ApkUpdater updater, String range, String etag) throws IOException {
        this.updater = updater;
        Request.Builder builder = new Request.Builder().url(updater.url)
                // Identity keeps the body's length and byte offsets those of the file.
                .header("Accept-Encoding", "identity")
                .tag(TransferStats.class, updater.stats);
        if (range != null) {
            builder.header("Range", range);
        }
        if (etag != null) {
            builder.header("If-Range", etag);
        }
        TransferStats stats = updater.stats;
        synchronized (updater) {
            updater.checkCancelled();
            call = ApkUpdater.httpClient.newCall(builder.build());
            updater.cancelables.add(call);
            synchronized (stats) {
                stats.requests++;
                stats.peakRequests = Math.max(stats.peakRequests, updater.cancelables.size());
            }
        }
        long start = System.nanoTime();
        try {
            response = call.execute();
        } catch (IOException | RuntimeException e) {
            synchronized (updater) {
                updater.cancelables.remove(call);
            }
            throw e;
        }
        long headers = System.nanoTime() - start;
        synchronized (stats) {
            stats.headersNanos += headers;
            if (range != null && range.endsWith("-0")) {
                stats.probeHeadersNanos += headers;
            }
            stats.protocol = response.protocol().toString();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (!done) {
            call.cancel();
        }
        response.close();
        synchronized (updater) {
            updater.cancelables.remove(call);
        }
        TransferStats stats = updater.stats;
        synchronized (stats) {
            stats.readNanos += progress.readNanos;
            stats.writeNanos += progress.writeNanos;
            stats.bodyBytes += progress.bytesRead;
            if (progress.firstByteNanos != 0 && (stats.firstBodyNanos == 0 || progress.firstByteNanos < stats.firstBodyNanos)) {
                stats.firstBodyNanos = progress.firstByteNanos;
            }
            if (done) {
                stats.transferEndNanos = Math.max(stats.transferEndNanos, System.nanoTime());
            }
        }
    }
}
