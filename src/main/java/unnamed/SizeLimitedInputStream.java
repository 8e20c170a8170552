/*
 * Counts bytes read from a file and fails with "journal too large" once more than 8388608 (8 ×
 * 1024 × 1024) bytes have been read.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class SizeLimitedInputStream extends FilterInputStream {
    public long bytesRead;
    public final long maxBytes;

    public SizeLimitedInputStream(FileInputStream fileInputStream) {
        super(fileInputStream);
        this.maxBytes = 8388608L;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final int read() throws IOException {
        int i = super.read();
        // End of stream (-1) is not counted.
        if (i >= 0) {
            long j = this.bytesRead + 1;
            this.bytesRead = j;
            // Reading byte number 8388609 throws. Byte 8388608 still passes.
            if (j > this.maxBytes) {
                throw new IOException("journal too large");
            }
        }
        return i;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // Zero or -1 adds nothing. When the limit is crossed, the bytes have already been copied
        // into the buffer before the exception.
        if (count > 0) {
            long total = this.bytesRead + count;
            this.bytesRead = total;
            if (total > this.maxBytes) {
                throw new IOException("journal too large");
            }
        }
        return count;
    }
}
