/*
 * Decoder with two input and two output buffers that turns each input's bytes into an
 * EncodedResult through a ByteEncoder. It stores that result and its timestamps in the output
 * buffer. Returns null on success or the caught DecodeException.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferDecoder extends PooledDecoder implements am3 {
    public final ByteEncoder decoder;

    public ByteBufferDecoder(ByteEncoder byteEncoder) {
        super(new fm3[2], new ShiftedTimeline[2]);
        int count = this.inputBufferCount;
        r90[] inputBuffers = this.inputBuffers;
        // The superclass must have created exactly as many input buffers as the array holds before
        // each one is given e(1024).
        Checks.checkState(count == inputBuffers.length);
        for (r90 inputBuffer : inputBuffers) {
            inputBuffer.e(1024);
        }
        this.decoder = byteEncoder;
    }

    @Override
    public final void b(long positionUs) {
    }

    @Override
    public final r90 createInputBuffer() {
        return new fm3(1);
    }

    @Override
    public final TimedTask createOutputBuffer() {
        return new ShiftedTimeline(this);
    }

    @Override
    public final ConfigurationException createUnexpectedDecodeException(Throwable cause) {
        return new DecodeException("Unexpected decode error", cause);
    }

    @Override
    public final ConfigurationException decode(r90 decoderInputBuffer, TimedTask timedTask, boolean reset) {
        fm3 subtitleInputBuffer = (fm3) decoderInputBuffer;
        ShiftedTimeline shiftedTimeline = (ShiftedTimeline) timedTask;
        try {
            // Keeps the checked catch clause below valid.
            if (false) {
                throw (DecodeException) null;
            }
            // getClass() throws NullPointerException early if the buffer is missing, and array()
            // needs a heap buffer with a backing array.
            ByteBuffer byteBuffer = subtitleInputBuffer.d;
            byteBuffer.getClass();
            byte[] data = byteBuffer.array();
            // Bytes are read from index 0 up to the limit, regardless of the buffer's position.
            int limit = byteBuffer.limit();
            ByteEncoder encoder = this.decoder;
            if (reset) {
                // Clears the encoder's state before this input when the caller requests a reset.
                encoder.reset();
            }
            EncodedResult result = encoder.encodeToBytes(0, limit, data);
            long timeUs = subtitleInputBuffer.f;
            long offsetUs = subtitleInputBuffer.i;
            shiftedTimeline.timeUs = timeUs;
            shiftedTimeline.upstream = result;
            // Long.MAX_VALUE means no offset is set. So f = 5000 with i = MAX gives offsetUs 5000,
            // while i = 2000 gives 2000.
            if (offsetUs != Long.MAX_VALUE) {
                timeUs = offsetUs;
            }
            shiftedTimeline.offsetUs = timeUs;
            shiftedTimeline.skipped = false;
            return null;
        } catch (DecodeException e) {
            return e;
        }
    }
}
