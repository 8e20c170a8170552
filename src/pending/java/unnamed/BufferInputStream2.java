/*
 * An InputStream view over a Buffer2. Each read consumes bytes from the buffer, and close does
 * nothing, so the buffer stays usable after the stream is closed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.InputStream;

public final class BufferInputStream2 extends InputStream {
    public final Buffer2 buffer;

    public BufferInputStream2(Buffer2 buffer) {
        super();
        this.buffer = buffer;
    }

    @Override
    public final int available() {
        // The buffer size is a long and is capped at Integer.MAX_VALUE. For example, 3,000,000,000
        // bytes reports 2147483647.
        return (int) Math.min(this.buffer.size, 2147483647L);
    }

    @Override
    public final void close() {
    }

    @Override
    public final int read(byte[] sink, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        // Returns whatever the buffer's read returns for this range.
        return this.buffer.read(sink, offset, byteCount);
    }

    @Override
    public final int read() {
        Buffer2 buffer = this.buffer;
        if (buffer.size > 0) {
            // Masking maps bytes to 0–255, so byte 0xFF returns 255 rather than -1, which would
            // read as end of stream.
            return buffer.readByte() & 255;
        }
        return -1;
    }

    @Override
    public final String toString() {
        return this.buffer + ".inputStream()";
    }
}
