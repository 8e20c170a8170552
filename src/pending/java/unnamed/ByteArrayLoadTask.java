/*
 * Loads the whole body of a data source into a byte array, growing a working buffer as reads
 * arrive. open reads until the source returns -1 or the cancel flag is set, then stores a trimmed
 * copy in result. close only sets the flag, which is volatile, so a call from another thread is
 * seen between reads.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class ByteArrayLoadTask extends MediaChunk {

    public volatile boolean loadCanceled;

    public byte[] result;

    public byte[] data;

    public ByteArrayLoadTask(DataSource dataSource, DataSpec dataSpec, ChunkInfo chunkInfo, int i, Object obj, byte[] bArr) {
        super(dataSource, dataSpec, 3, chunkInfo, i, obj, -9223372036854775807L, -9223372036854775807L, null);
        // A null buffer becomes the shared empty array, so the first loop pass grows it to 16384
        // bytes.
        this.data = bArr == null ? Constants.EMPTY_BYTE_ARRAY : bArr;
    }

    @Override
    public final void open() throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        try {
            this.dataSource.open(this.dataSpec);
            int bytesRead = 0;
            int limit = 0;
            // Read in 16 KiB steps, growing the buffer whenever the next step would not fit.
            while (bytesRead != -1 && !this.loadCanceled) {
                byte[] buffer = this.data;
                if (buffer.length < limit + 16384) {
                    this.data = Arrays.copyOf(buffer, buffer.length + 16384);
                }
                bytesRead = this.dataSource.read(this.data, limit, 16384);
                if (bytesRead != -1) {
                    limit += bytesRead;
                }
            }
            // On cancellation, result stays unset and data keeps the partly filled, padded buffer.
            if (!this.loadCanceled) {
                this.result = Arrays.copyOf(this.data, limit);
            }
        } finally {
            // The source is closed even when opening or reading throws.
            ShapeParser.closeQuietly(this.dataSource);
        }
    }

    @Override
    public final void close() {
        this.loadCanceled = true;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final byte[] getResult() {
        return this.result;
    }
}
