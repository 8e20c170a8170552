/*
 * Detects and reads a raw ADTS audio stream and hands its bytes to an AAC frame reader. sniff
 * skips any leading ID3 tags. It then looks for four sync words in a row, spaced by their frame
 * lengths, within 8192 bytes after the tags. init creates the output tracks. Each read pulls up to
 * 2048 bytes into the reader. seek resets the reader and stores the time to apply on the next
 * read.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

public final class AdtsExtractor implements Extractor {
    public final AdtsReader adtsReader = new AdtsReader(0, true, null, "audio/mp4a-latm");
    public final ParsableByteArray buffer = new ParsableByteArray(2048);
    public final BitReader bitReader;
    /**
     * -1 means not yet set; sniff sets it once, to the byte offset just past the ID3 tags.
     */
    public long firstFrameOffset = -1L;
    public long firstSampleTimeUs;
    public final ParsableByteArray headerScratch = new ParsableByteArray(10);
    public boolean initialized;
    public boolean outputFormatSent;
    public ChannelProvider output;

    /**
     * flags is not read. The bit reader wraps the 10-byte header scratch array, so it sees
     * whatever was last peeked into that array.
     */
    public AdtsExtractor(int flags) {
        byte[] bArr = this.headerScratch.data;
        this.bitReader = new BitReader(bArr, bArr.length);
    }

    @Override
    public final boolean sniff(ExtractorInput input) {
        // Total bytes of ID3 tags skipped so far, which is the offset where the ADTS scan begins.
        int startPosition = 0;
        while (true) {
            ParsableByteArray scratch = this.headerScratch;
            input.peek(0, 10, scratch.data);
            scratch.setPosition(0);
            // 4801587 is the "ID3" tag marker; leading ID3 tags are skipped
            if (scratch.readUnsignedInt24() != 4801587) {
                // No further tag, so the peek is rewound and moved past all tags to start the
                // frame scan there.
                input.resetPeekPosition();
                input.advancePeekPosition(startPosition);
                if (this.firstFrameOffset == -1L) {
                    this.firstFrameOffset = startPosition;
                }
                int headerPosition = startPosition;
                int validFramesCount = 0;
                int validFramesSize = 0;
                do {
                    ParsableByteArray header = this.headerScratch;
                    ExtractorInputImpl extractorInput = (ExtractorInputImpl) input;
                    // Peeks two bytes for the sync test. The mask 0xfff6 keeps the 12 sync bits
                    // and the two layer bits, so the test passes only when the sync bits are all
                    // ones and the layer is zero.
                    extractorInput.peekFully(header.data, 0, 2, false);
                    header.setPosition(0);
                    // ADTS sync word
                    if ((header.readUnsignedShort() & 0xfff6) == 65520) {
                        // Success needs four consecutive sync words whose first three frame
                        // lengths sum past 188 bytes. For example, three 100-byte frames followed
                        // by a fourth sync give 300, and sniff returns true.
                        if (++validFramesCount >= 4 && validFramesSize > 188) {
                            return true;
                        }
                        // Peeks the next four header bytes, bytes 2 to 5. Bits 14 to 26 of these
                        // are the 13-bit frame length, which counts the whole frame including its
                        // header.
                        extractorInput.peekFully(header.data, 0, 4, false);
                        BitReader bits = this.bitReader;
                        bits.setPosition(14);
                        int frameSize = bits.readBits(13);
                        // Six header bytes are already peeked, so advancing frameSize - 6 lands on
                        // the next frame's sync word. For example, a 200-byte frame advances 194.
                        if (frameSize > 6) {
                            extractorInput.advancePeekPosition(frameSize - 6, false);
                            validFramesSize += frameSize;
                            continue;
                        }
                        // A frame length of 6 or less cannot hold a frame, so it is treated like a
                        // missing sync. Zeroing the peek buffer position rewinds the peek, the
                        // scan start moves one byte on, and the run count restarts.
                        headerPosition++;
                        extractorInput.peekBufferPosition = 0;
                        extractorInput.advancePeekPosition(headerPosition, false);
                    } else {
                        headerPosition++;
                        extractorInput.peekBufferPosition = 0;
                        extractorInput.advancePeekPosition(headerPosition, false);
                    }
                    validFramesCount = 0;
                    validFramesSize = 0;
                } while (headerPosition - startPosition < 8192);
                return false;
            }
            // Skips the ID3 marker and reads the synchsafe tag size, which uses 7 bits per byte.
            // The next search starts after the 10-byte header plus that size.
            scratch.skipBytes(3);
            int tagLength = scratch.readSynchSafeInt();
            startPosition += tagLength + 10;
            input.advancePeekPosition(tagLength);
        }
    }

    @Override
    public final void init(ChannelProvider output) {
        this.output = output;
        JsonStreamReader providerInfo = new JsonStreamReader(0, 1);
        this.adtsReader.createTracks(output, providerInfo);
        output.release();
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        Objects.requireNonNull(this.output);
        input.getLength();
        ParsableByteArray scratch = this.buffer;
        int readFrames = input.read(scratch.data, 0, 2048);
        // A count of -1 from read marks the end of input.
        boolean endOfStream = readFrames == -1;
        // The first call attaches a time value of Long.MIN_VALUE + 1 to the output before anything
        // else, even when that call is at end of input.
        if (!this.initialized) {
            this.output.attach(new TimeValue(-9223372036854775807L));
            this.initialized = true;
        }
        if (endOfStream) {
            return -1;
        }
        scratch.setPosition(0);
        // The limit is set to the bytes actually read, so the reader never consumes stale data
        // beyond them.
        scratch.setLimit(readFrames);
        // After init or a seek, the next read stamps the reader with firstSampleTimeUs once before
        // consuming.
        if (!this.outputFormatSent) {
            this.adtsReader.timeUs = this.firstSampleTimeUs;
            this.outputFormatSent = true;
        }
        this.adtsReader.consume(scratch);
        // Returns 0 after consuming data; only end of input returns -1.
        return 0;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Clearing the flag makes the next read apply timeUs as the reader's start time.
        this.outputFormatSent = false;
        this.adtsReader.seek();
        this.firstSampleTimeUs = timeUs;
    }
}
