/*
 * Reads characters from a byte source and opens the decoding reader lazily on the first read.
 * Before use, the given charset goes through a resolver together with the source. close closes the
 * decoding reader if one was opened, or otherwise the source itself, and any read after close
 * throws.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public final class SourceReader extends Reader {
    public boolean closed;
    public InputStreamReader reader;
    public final ByteSource source;
    public final Charset charset;

    public SourceReader(ByteSource source, Charset charset) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        Intrinsics.checkParameterIsNotNull(charset, "charset");
        this.source = source;
        this.charset = charset;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        // The flag is set first, so later reads fail with "Stream closed" even if closing throws.
        this.closed = true;
        InputStreamReader inputStreamReader = this.reader;
        if (inputStreamReader != null) {
            inputStreamReader.close();
        } else {
            this.source.close();
        }
    }

    @Override // java.io.Reader
    public final int read(char[] cbuf, int off, int len) throws IOException {
        InputStreamReader inputStreamReader;
        Intrinsics.checkParameterIsNotNull(cbuf, "cbuf");
        if (this.closed) {
            throw new IOException("Stream closed");
        }
        InputStreamReader inputStreamReader2 = this.reader;
        // The first read builds the reader and caches it, so later reads reuse the same decoder
        // and its state.
        if (inputStreamReader2 == null) {
            inputStreamReader = new InputStreamReader(this.source.inputStream(), DurationConverter.resolveCharset(this.source, this.charset));
            this.reader = inputStreamReader;
        } else {
            inputStreamReader = inputStreamReader2;
        }
        return inputStreamReader.read(cbuf, off, len);
    }
}
