/*
 * Wraps an upstream data source and copies every byte it reads into a sink. open opens the
 * upstream, then opens the sink only for a non-empty response. read forwards each chunk and counts
 * down the known length. close always closes the upstream, and closes the sink only if it was
 * opened.
 */
package unnamed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class TeeDataSource implements DataSource {
    public long bytesRemaining;
    public boolean opened;
    public final OutputTarget sink;
    public final DataSource upstream;

    public TeeDataSource(DataSource upstream, OutputTarget sink) {
        // Calling getClass() on a null argument throws NullPointerException, which rejects null
        // before anything is stored.
        upstream.getClass();
        this.upstream = upstream;
        sink.getClass();
        this.sink = sink;
    }

    @Override
    public final void addTransferListener(PlaybackCallback transferListener) {
        transferListener.getClass();
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final void close() {
        OutputTarget outputTarget;
        outputTarget = this.sink;
        try {
            this.upstream.close();
        } finally {
            if (this.opened) {
                this.opened = false;
                outputTarget.close();
            }
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ContentParseException {
        DataSpec sinkSpec;
        long open = this.upstream.open(dataSpec);
        this.bytesRemaining = open;
        // A zero-length response leaves the sink unopened, and read then returns -1 at once.
        if (open == 0) {
            return 0;
        }
        long length = dataSpec.length;
        // An open-ended request with a known response length gives the sink an exact range: length
        // -1 with open 500 yields a sink spec at offset 0 with length 500.
        if (length == -1 && open != -1) {
            sinkSpec = dataSpec.subrange(0L, open);
        } else {
            sinkSpec = dataSpec;
        }
        this.opened = true;
        this.sink.open(sinkSpec);
        return this.bytesRemaining;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ContentParseException {
        if (this.bytesRemaining == 0) {
            return -1;
        }
        int read = this.upstream.read(buffer, offset, length);
        if (read > 0) {
            this.sink.write(buffer, offset, read);
            long remaining = this.bytesRemaining;
            // -1 means the length is unknown, so the count is left alone and the end of the data
            // comes from upstream.
            if (remaining != -1) {
                this.bytesRemaining = remaining - read;
            }
        }
        return read;
    }

    @Override
    public final Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }
}
