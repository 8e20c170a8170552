/*
 * Adapts a SeekableStream to MediaDataSource, tracking the read position so that sequential reads
 * need no seek.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;

public final class WrappedMediaDataSource extends MediaDataSource {
    public long position;
    public final SeekableStream stream;

    public WrappedMediaDataSource(SeekableStream stream) {
        this.stream = stream;
    }

    @Override
    public void close() {
    }

    @Override
    public long getSize() {
        // -1 reports the size as unknown.
        return -1L;
    }

    @Override
    public int readAt(long j, byte[] buffer, int offset, int length) {
        // A zero-length request returns 0 before the offset is checked, even for a negative
        // offset.
        if (length == 0) {
            return 0;
        }
        if (j < 0) {
            return -1;
        }
        try {
            if (this.position != j) {
                // Example: position 100 with 50 bytes available treats a request at 150 or beyond
                // as end of data (-1), while a request at 120 seeks.
                if (this.position >= 0 && j >= this.position + ((long) this.stream.input.available())) {
                    return -1;
                }
                this.stream.seek(j);
                this.position = j;
            }
            // Reads no more than the stream reports as available, so a request for 4096 bytes with
            // 1000 available reads at most 1000.
            int read = this.stream.read(buffer, offset, length > this.stream.input.available() ? this.stream.input.available() : length);
            if (read >= 0) {
                this.position += (long) read;
                return read;
            }
        } catch (IOException e) {
            // handled as a failed read below
        }
        // Reached on IOException or a negative read. Setting position to -1 forces a seek on the
        // next call and skips the end check above, which needs position >= 0.
        this.position = -1L;
        return -1;
    }
}
