/*
 * Wraps a DataSource as an InputStream, opening it with the given DataSpec on the first read or on
 * an explicit open() call. Every read form ends in the three-argument read, which fails once the
 * stream is closed.
 */
package unnamed;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

/**
 * Input stream that opens its data source on the first read.
 */
public final class LazyOpenInputStream extends InputStream {
    public final byte[] singleByteBuffer;
    public final DataSource source;
    public final DataSpec dataSpec;

    public boolean opened;
    public boolean closed;

    public LazyOpenInputStream(DataSource source, DataSpec dataSpec) {
        this.source = source;
        this.dataSpec = dataSpec;
        opened = false;
        closed = false;
        singleByteBuffer = new byte[1];
    }

    @Override
    public final int read() throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        // The byte is masked to 0..255, so a stored 0xFF is not mistaken for the -1 end-of-stream
        // value.
        return read(singleByteBuffer,/* off= */ 0, singleByteBuffer.length) == -1
                ? -1
                : singleByteBuffer[0] & 0xFF;
    }

    @Override
    public final int read(byte[] b) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        return read(b,/* off= */ 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int size)
            throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        // Each read calls open(), which opens the source at most once.
        Checks.checkState(!closed);
        open();
        int bytesRead = source.read(b, off, size);
        return bytesRead == -1 ? -1 : bytesRead;
    }

    @Override
    public final void close() {
        // close is idempotent and closes the source even if it was never opened.
        if (!closed) {
            source.close();
            closed = true;
        }
    }

    public final void open() throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        if (!opened) {
            source.open(dataSpec);
            opened = true;
        }
    }
}
