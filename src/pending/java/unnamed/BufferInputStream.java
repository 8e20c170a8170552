/*
 * InputStream adapter over a BufferedSourceImpl. Reads drain the source's shared buffer, and when
 * it is empty they request 8192 bytes from the upstream source. Every method except toString and
 * close throws IOException once the source is closed, and close delegates to the source.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BufferInputStream extends InputStream {
    public final BufferedSourceImpl source;

    public BufferInputStream(BufferedSourceImpl bufferedSourceImpl) {
        this.source = bufferedSourceImpl;
    }

    @Override // java.io.InputStream
    public final int available() throws IOException {
        BufferedSourceImpl bufferedSourceImpl = this.source;
        if (!bufferedSourceImpl.closed) {
            // Reports only bytes already buffered, capped at Integer.MAX_VALUE because the buffer
            // size is a long.
            return (int) Math.min(bufferedSourceImpl.buffer.size, Integer.MAX_VALUE);
        }
        throw new IOException("closed");
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.source.close();
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        BufferedSourceImpl bufferedSourceImpl = this.source;
        Buffer2 buffer = bufferedSourceImpl.buffer;
        if (bufferedSourceImpl.closed) {
            throw new IOException("closed");
        }
        // Refills only when the buffer is empty; -1 from upstream means end of stream.
        if (buffer.size == 0 && bufferedSourceImpl.source.read(buffer, 8192L) == -1) {
            return -1;
        }
        // Masking turns the signed byte into 0 to 255, so a byte value of -1 is not mistaken for
        // end of stream.
        return buffer.readByte() & 255;
    }

    @Override
    public final String toString() {
        return this.source + ".inputStream()";
    }

    @Override // java.io.InputStream
    public final long transferTo(OutputStream outputStream) throws IOException {
        Checks.checkParameter(outputStream, "out");
        BufferedSourceImpl bufferedSourceImpl = this.source;
        Buffer2 buffer = bufferedSourceImpl.buffer;
        if (bufferedSourceImpl.closed) {
            throw new IOException("closed");
        }
        long total = 0;
        while (true) {
            // Each pass either drains what is buffered or refills the buffer. The loop returns the
            // running total only when the buffer is empty and upstream reports end of stream.
            if (buffer.size != 0 || bufferedSourceImpl.source.read(buffer, 8192L) != -1) {
                long count = buffer.size;
                total += count;
                Checks.checkOffsetAndCount(count, 0L, count);
                Segment segment = buffer.head;
                long remaining = count;
                while (remaining > 0) {
                    Checks.checkNotNull(segment);
                    // Writes at most what remains of the current segment. For example, pos 0 and
                    // limit 5 with 5 bytes left writes 5 and moves pos to 5, so that segment is
                    // then popped and recycled.
                    int min = (int) Math.min(remaining, segment.limit - segment.pos);
                    outputStream.write(segment.data, segment.pos, min);
                    int pos = segment.pos + min;
                    segment.pos = pos;
                    long written = min;
                    buffer.size -= written;
                    remaining -= written;
                    if (pos == segment.limit) {
                        Segment next = segment.pop();
                        // The successor becomes the head before recycling, so the buffer does not
                        // keep pointing at the returned segment.
                        buffer.head = next;
                        SegmentPool.recycle(segment);
                        segment = next;
                    }
                }
            } else {
                return total;
            }
        }
    }

    @Override // java.io.InputStream
    public final int read(byte[] data, int offset, int byteCount) throws IOException {
        Checks.checkParameter(data, "data");
        BufferedSourceImpl bufferedSourceImpl = this.source;
        Buffer2 buffer = bufferedSourceImpl.buffer;
        if (bufferedSourceImpl.closed) {
            throw new IOException("closed");
        }
        Checks.checkOffsetAndCount(data.length, offset, byteCount);
        if (buffer.size == 0 && bufferedSourceImpl.source.read(buffer, 8192L) == -1) {
            return -1;
        }
        // At most one refill happens per call, so the count returned comes from what the buffer
        // holds at that point.
        return buffer.read(data, offset, byteCount);
    }
}
