/*
 * Buffered reader over a Source that pulls data in chunks of up to 8192 bytes into a Buffer2 and
 * serves every read from that buffer. Fixed-size reads call require, which loops request until
 * enough bytes are buffered or the source ends with EOFException. Searches such as indexOf,
 * indexOfElement and select scan the buffered bytes and fetch another chunk only when the answer
 * is still undecided. After close the buffer is cleared, and most reads that go through request or
 * check closed throw IllegalStateException.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class BufferedSourceImpl implements SourceStream {
    /**
     * Holds bytes already pulled from source but not yet consumed; a short source read leaves its
     * bytes here for later calls.
     */
    public final Buffer2 buffer;
    public final Source source;
    public boolean closed;

    public BufferedSourceImpl(Source source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.buffer = new Buffer2();
    }

    @Override
    public final String readString(Charset charset) {
        Intrinsics.checkNotNullParameter(charset, "charset");
        // The decoded string covers whatever the buffer holds after fillFrom with the source, not
        // a bounded count.
        this.buffer.fillFrom(this.source);
        return this.buffer.readString(charset);
    }

    @Override
    public final ByteString readByteString() throws EOFException {
        this.buffer.fillFrom(this.source);
        return this.buffer.readByteString(this.buffer.size);
    }

    @Override
    public final boolean request(long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException(CodeUtils.concatLong("byteCount < 0: ", byteCount).toString());
        }
        if (!this.closed) {
            // Each source read appends up to 8192 bytes, so asking for 10000 bytes on an empty
            // buffer takes at least two reads. On -1 the method returns false but keeps the
            // partial bytes buffered.
            while (this.buffer.size < byteCount) {
                if (this.source.read(this.buffer, 8192L) == -1) {
                    return false;
                }
            }
            return true;
        }
        throw new IllegalStateException("closed");
    }

    public final boolean exhausted() {
        if (!this.closed) {
            // The source is read only when the buffer is already empty; a successful read leaves
            // data buffered and the result false.
            return this.buffer.exhausted() && this.source.read(this.buffer, 8192L) == -1;
        }
        throw new IllegalStateException("closed");
    }

    @Override
    public final Buffer2 buffer() {
        return this.buffer;
    }

    public final long indexOf(byte b, long fromIndex, long toIndex) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // The scan always starts at buffer index 0 and only bytes below toIndex count; a negative
        // toIndex is rejected.
        if (0 <= toIndex) {
            long start = 0;
            while (start < toIndex) {
                long indexOf = this.buffer.indexOf(b, start, toIndex);
                if (indexOf != -1) {
                    return indexOf;
                }
                Buffer2 buffer = this.buffer;
                long size = buffer.size;
                // No more data is fetched once the buffer already reaches toIndex or the source
                // has ended; otherwise the next pass resumes at the old size, so scanned bytes are
                // not checked again.
                if (size >= toIndex || this.source.read(buffer, 8192L) == -1) {
                    return -1L;
                }
                start = Math.max(start, size);
            }
            return -1L;
        }
        throw new IllegalArgumentException(CodeUtils.concatLong("fromIndex=0 toIndex=", toIndex).toString());
    }

    @Override
    public final int select(Options options) {
        Intrinsics.checkNotNullParameter(options, "options");
        if (!this.closed) {
            do {
                // A result of -2 means the buffered bytes cannot yet decide the match, so the loop
                // reads another chunk and tries again. On a match the chosen option's bytes are
                // consumed before returning its index.
                int select = BufferUtils.select(this.buffer, options, true);
                if (select != -2) {
                    if (select != -1) {
                        this.buffer.skip(options.byteStrings[select].size());
                        return select;
                    }
                    return -1;
                }
            } while (this.source.read(this.buffer, 8192L) != -1);
            // The source ended while the match was still undecided, so no option is chosen.
            return -1;
        }
        throw new IllegalStateException("closed");
    }

    public final long indexOfElement(ByteString targetBytes) {
        Intrinsics.checkNotNullParameter(targetBytes, "targetBytes");
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Returns the buffer index of the first byte equal to any byte in targetBytes, reading
        // more chunks until one appears or the source ends.
        long fromIndex = 0;
        while (true) {
            Buffer2 buffer = this.buffer;
            if (fromIndex < 0) {
                throw new IllegalArgumentException(CodeUtils.concatLong("fromIndex < 0: ", fromIndex).toString());
            }
            long found = -1L;
            BufferSegment segment = buffer.head;
            if (segment != null) {
                long offset;
                if (buffer.size - fromIndex < fromIndex) {
                    // Closer to the end: walk backwards from the last segment.
                    offset = buffer.size;
                    // After either walk, segment is the one containing fromIndex and offset is the
                    // buffer index of its first byte. With three 100-byte segments and fromIndex
                    // 250, size minus fromIndex is 50, so the backward walk stops at offset 200 in
                    // the last segment.
                    while (offset > fromIndex) {
                        segment = segment.prev;
                        offset -= segment.limit - segment.pos;
                    }
                } else {
                    // Closer to the start: walk forwards from the first segment.
                    offset = 0;
                    while (true) {
                        long nextOffset = segment.limit - segment.pos + offset;
                        if (nextOffset > fromIndex) {
                            break;
                        }
                        segment = segment.next;
                        offset = nextOffset;
                    }
                }
                long start = fromIndex;
                // Two-byte targets compare each byte directly against both values; other sizes
                // loop over every target byte.
                if (targetBytes.size() == 2) {
                    byte first = targetBytes.getByte(0);
                    byte second = targetBytes.getByte(1);
                    search:
                    while (offset < buffer.size) {
                        byte[] data = segment.data;
                        int limit = segment.limit;
                        // Converts the buffer index start into an array index inside segment.data,
                        // skipping bytes before fromIndex in the first segment.
                        for (int pos = (int) (segment.pos + start - offset); pos < limit; pos++) {
                            byte value = data[pos];
                            if (value == first || value == second) {
                                found = pos - segment.pos + offset;
                                break search;
                            }
                        }
                        // The next segment begins right after this one's readable bytes, and the
                        // scan starts at its first byte.
                        start = offset + (segment.limit - segment.pos);
                        segment = segment.next;
                        offset = start;
                    }
                } else {
                    byte[] targets = targetBytes.internalArray();
                    search:
                    while (offset < buffer.size) {
                        byte[] data = segment.data;
                        int limit = segment.limit;
                        for (int pos = (int) (segment.pos + start - offset); pos < limit; pos++) {
                            byte value = data[pos];
                            for (byte target : targets) {
                                if (value == target) {
                                    found = pos - segment.pos + offset;
                                    break search;
                                }
                            }
                        }
                        start = segment.limit - segment.pos + offset;
                        segment = segment.next;
                        offset = start;
                    }
                }
            }
            if (found != -1L) {
                return found;
            }
            long size = buffer.size;
            if (this.source.read(buffer, 8192L) == -1L) {
                return -1L;
            }
            // Bytes below the old size were already searched, so the next pass starts there.
            fromIndex = Math.max(fromIndex, size);
        }
    }

    @Override
    public final void require(long byteCount) throws EOFException {
        if (!request(byteCount)) {
            throw new EOFException();
        }
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final void readFully(Buffer2 sink, long byteCount) throws EOFException {
        try {
            require(byteCount);
        } catch (EOFException e) {
            // On a short source the buffered bytes still go to sink through fillFrom before the
            // EOFException is rethrown.
            sink.fillFrom(this.buffer);
            throw e;
        }
        this.buffer.readFully(sink, byteCount);
    }

    public final int readIntLe() throws EOFException {
        require(4L);
        int readInt = this.buffer.readInt();
        // Reverses the byte order of the big-endian int: bytes 01 02 03 04 give readInt
        // 0x01020304, and the result is 0x04030201.
        return ((readInt & 255) << 24) | (268435455 & (readInt >>> 24)) | ((16711680 & readInt) >>> 8) | ((65280 & readInt) << 8);
    }

    @Override
    public final ByteString readByteString(long byteCount) throws EOFException {
        require(byteCount);
        return this.buffer.readByteString(byteCount);
    }

    @Override
    public final int read(ByteBuffer sink) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        Buffer2 buffer = this.buffer;
        // A chunk is fetched only when nothing is buffered, and -1 is returned only when both
        // buffer and source are empty.
        if (buffer.size == 0 && this.source.read(buffer, 8192L) == -1) {
            return -1;
        }
        return this.buffer.read(sink);
    }

    @Override
    public final byte readByte() throws EOFException {
        require(1L);
        return this.buffer.readByte();
    }

    @Override
    public final void readFully(byte[] sink) throws EOFException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        int offset = 0;
        try {
            require(sink.length);
        } catch (EOFException e) {
            // Copy out whatever is buffered before failing.
            while (true) {
                Buffer2 buffer = this.buffer;
                long size = buffer.size;
                if (size <= 0) {
                    throw e;
                }
                int read = buffer.read(sink, offset, (int) size);
                if (read == -1) {
                    throw new AssertionError();
                }
                // offset moves past each copied run, so the partial data lands in sink in order;
                // the loop ends by rethrowing the EOFException once the buffer is empty.
                offset += read;
            }
        }
        this.buffer.readFully(sink);
    }

    @Override
    public final int readInt() throws EOFException {
        require(4L);
        return this.buffer.readInt();
    }

    @Override
    public final long readLong() throws EOFException {
        require(8L);
        return this.buffer.readLong();
    }

    @Override
    public final short readShort() throws EOFException {
        require(2L);
        return this.buffer.readShort();
    }

    @Override
    public final void skip(long byteCount) throws EOFException {
        if (!this.closed) {
            // A chunk is fetched only when the buffer is empty. If the source ends early,
            // EOFException is thrown and the bytes already skipped stay consumed.
            while (byteCount > 0) {
                Buffer2 buffer = this.buffer;
                if (buffer.size == 0 && this.source.read(buffer, 8192L) == -1) {
                    throw new EOFException();
                }
                long min = Math.min(byteCount, this.buffer.size);
                this.buffer.skip(min);
                byteCount -= min;
            }
            return;
        }
        throw new IllegalStateException("closed");
    }

    @Override
    public final Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public final String toString() {
        return "buffer(" + this.source + ')';
    }

    @Override
    public final byte[] readByteArray() throws EOFException {
        this.buffer.fillFrom(this.source);
        return this.buffer.readByteArray(this.buffer.size);
    }

    @Override
    public final String readUtf8Line(long limit) throws EOFException {
        long scanLength;
        // scanLength is limit + 1, so a newline at index limit still counts; Long.MAX_VALUE is
        // kept as it is, because adding 1 would overflow.
        if (limit >= 0) {
            if (limit == Long.MAX_VALUE) {
                scanLength = Long.MAX_VALUE;
            } else {
                scanLength = limit + 1;
            }
            long indexOf = indexOf((byte) 10, 0L, scanLength);
            if (indexOf != -1) {
                return BufferUtils.readUtf8Line(this.buffer, indexOf);
            }
            // Also accepts CRLF when the CR sits at index limit: with limit 5 and "abcde\r\n" the
            // newline at index 6 is outside the scan, but bytes 5 and 6 are CR and LF, so the line
            // ends at index 6.
            if (scanLength < Long.MAX_VALUE && request(scanLength) && this.buffer.getByte(scanLength - 1) == 13 && request(1 + scanLength) && this.buffer.getByte(scanLength) == 10) {
                return BufferUtils.readUtf8Line(this.buffer, scanLength);
            }
            Buffer2 preview = new Buffer2();
            Buffer2 buffer = this.buffer;
            // The preview copies at most 32 bytes into a separate buffer, so building the error
            // message does not consume the real buffer.
            buffer.copyTo(preview, 0L, Math.min(32, buffer.size));
            throw new EOFException("\\n not found: limit=" + Math.min(this.buffer.size, limit) + " content=" + preview.readByteString(preview.size).utf8() + (char) 8230);
        }
        throw new IllegalArgumentException(CodeUtils.concatLong("limit < 0: ", limit).toString());
    }

    @Override
    public final long read(Buffer2 sink, long byteCount) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (byteCount < 0) {
            throw new IllegalArgumentException(CodeUtils.concatLong("byteCount < 0: ", byteCount).toString());
        }
        if (!this.closed) {
            Buffer2 buffer = this.buffer;
            // A zero-byte request on an empty buffer returns 0 without touching the source.
            // Otherwise at most one chunk is fetched, and the result can be smaller than
            // byteCount.
            if (buffer.size == 0) {
                if (byteCount == 0) {
                    return 0L;
                }
                if (this.source.read(buffer, 8192L) == -1) {
                    return -1L;
                }
            }
            return this.buffer.read(sink, Math.min(byteCount, this.buffer.size));
        }
        throw new IllegalStateException("closed");
    }

    @Override
    public final void close() throws IOException {
        // A second close does nothing, because closed is already set.
        if (!this.closed) {
            this.closed = true;
            this.source.close();
            this.buffer.clear();
        }
    }

    @Override
    public final InputStream inputStream() {
        return new BufferInputStream(this);
    }
}
