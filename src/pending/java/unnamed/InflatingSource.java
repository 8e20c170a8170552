/*
 * Decompresses zlib data from a buffered source into a segment buffer using a java.util.zip
 * Inflater. read keeps calling readInflated until it produces bytes. It returns -1 once the
 * inflater is finished or needs a dictionary, and throws EOFException if the source runs dry
 * before that. readInflated hands the source's head segment to the inflater, inflates into the
 * sink's tail segment, and then skips from the source exactly the input bytes the inflater used.
 * pendingBytes tracks those bytes between calls. close ends the inflater once and closes the
 * source.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.jetbrains.annotations.NotNull;

public final class InflatingSource implements BufferSource {
    public final BufferedSourceImpl source;
    public final Inflater inflater;
    /**
     * Number of input bytes handed to [inflater] from the source's head segment
     * that have not yet been skipped in the source.
     */
    public int pendingBytes;
    /**
     * Set only by close. Once it is true, readInflated throws IllegalStateException.
     */
    public boolean closed;

    public InflatingSource(BufferedSourceImpl source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    @Override
    public final long read(@NotNull SegmentBuffer sink, long byteCount) {
        try {
            NullChecks.checkParameterNotNull(sink, "sink");
            // A zero result with input still pending loops again, because the inflater may need
            // more input before it can produce output.
            do {
                long inflated = this.readInflated(sink, byteCount);
                if (inflated > 0L) {
                    return inflated;
                } else if (this.inflater.finished() || this.inflater.needsDictionary()) {
                    return -1L;
                } else if (this.source.exhausted()) {
                    throw new EOFException("source exhausted prematurely");
                }
            } while (true);
        } catch (Throwable e) {
            // rethrow throws the caught throwable unchanged, including a checked IOException,
            // without read having to declare it.
            throw rethrow(e);
        }
    }

    @Override
    public final IoTimeout timeout() {
        // The timeout is the upstream's timeout, so reads obey the same deadline as the underlying
        // source.
        return this.source.upstream.timeout();
    }

    @Override
    public final void close() throws IOException {
        // This guard makes a second close a no-op, so the inflater is not ended twice and the
        // source is not closed again.
        if (this.closed) return;

        this.inflater.end();
        this.closed = true;
        this.source.close();
    }

    /**
     * Inflates bytes from the source into the sink.
     *
     * @param sink the destination data buffer.
     * @param byteCount max number of bytes to read.
     * @return uncompressed byte count moved into [sink], or zero if nothing was inflated.
     * @throws IllegalStateException if this source is closed.
     * @throws IOException if the zlib data is corrupt.
     * @throws IllegalArgumentException if [byteCount] is negative.
     */
    public final long readInflated(SegmentBuffer sink, long byteCount) throws IOException {
        Inflater inflater = this.inflater;
        NullChecks.checkParameterNotNull(sink, "sink");
        // A negative byteCount is rejected before the closed check, so it throws
        // IllegalArgumentException even on a closed source.
        if (!(byteCount >= 0L)) {
            String message = TextUtil.concat("byteCount < 0: ", byteCount);
            throw new IllegalArgumentException(message.toString());
        }
        if (!this.closed) {
            if (byteCount == 0L) {
                return 0L;
            } else {
                long result;
                try {
                    BufferSegment tail = sink.writableSegment(1);
                    // Output is capped at the free room in the tail segment, which holds 8192
                    // bytes. A tail at limit 8000 with a byteCount of 1000 takes at most 192
                    // bytes.
                    int toRead = (int) Math.min(byteCount, (long) (8192 - tail.limit));
                    // New input is set only after the inflater has used all the previous input.
                    // The head segment's bytes are handed over in place, and pendingBytes records
                    // how many were given.
                    if (inflater.needsInput()) {
                        BufferedSourceImpl sourceBuffer = this.source;
                        if (!sourceBuffer.exhausted()) {
                            BufferSegment head = sourceBuffer.buffer.head;
                            NullChecks.checkNotNull(head);
                            int sourcePos = head.pos;
                            this.pendingBytes = head.limit - head.pos;
                            inflater.setInput(head.data, sourcePos, this.pendingBytes);
                        }
                    }

                    int expandedCount = inflater.inflate(tail.data, tail.limit, toRead);
                    int pending = this.pendingBytes;
                    if (pending != 0) {
                        // The bytes consumed are what was pending minus what the inflater still
                        // holds. With 100 pending and 30 remaining, 70 are skipped from the source
                        // and 30 stay pending.
                        int consumed = pending - inflater.getRemaining();
                        this.pendingBytes -= consumed;
                        this.source.skip(consumed);
                    }

                    // Inflated bytes were written straight into the tail segment, so its limit and
                    // the sink's size both grow by the same count.
                    if (expandedCount > 0) {
                        tail.limit += expandedCount;
                        long size = sink.size;
                        sink.size = size + (long) expandedCount;
                        result = (long) expandedCount;
                    } else {
                        // When nothing was inflated, an empty tail segment is unlinked from the
                        // sink and recycled, so a zero-byte read leaves no empty segment behind.
                        if (tail.pos == tail.limit) {
                            sink.head = tail.pop();
                            SegmentRecycler.recycle(tail);
                        }

                        result = 0L;
                    }

                    return result;
                } catch (DataFormatException e) {
                    // Corrupt zlib data surfaces as an IOException that wraps the
                    // DataFormatException.
                    throw new IOException(e);
                }

            }
        } else {
            throw new IllegalStateException("closed");
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
