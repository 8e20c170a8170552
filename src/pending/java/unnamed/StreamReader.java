/*
 * TrackOutput that consumes sample data without keeping it. Source reads go into a 4096-byte
 * scratch buffer that is overwritten each time, appended bytes are skipped, and format and sample
 * calls do nothing.
 */
package unnamed;

import java.io.EOFException;

public final class StreamReader implements TrackOutput {

    public final byte[] buffer = new byte[4096];

    public final void sendSample(long timeUs, int flags, int size, int offset,
                                 SampleMetadata2 metadata) {
    }

    @Override
    public final void setFormat(ChunkInfo chunkInfo) {
    }

    @Override
    public final int readSource(DataSource2 data, int i, boolean z) {
        try {
            // Reads at most 4096 bytes per call, so a request for 10000 returns up to 4096 and the
            // caller must loop on the returned count.
            int min = Math.min(this.buffer.length, i);
            int read = data.read(this.buffer, 0, min);
            if (read != -1) {
                return read;
            }
            // At end of input, z chooses between returning -1 and throwing EOFException.
            if (z) {
                return -1;
            }
            throw new EOFException();
        } catch (Throwable th) {
            // Checked exceptions from the source pass through unchanged via sneakyThrow, even
            // though the method declares none.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void appendBuffer(ParsableByteArray parsableByteArray, int i, int i2) {
        // Advances the array position by i without copying; only i is used.
        parsableByteArray.skip(i);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
