/*
 * Extracts raw AC-4 audio by feeding bytes to an Ac3AudioReader set up for audio/ac4. sniff peeks
 * past any leading tags and accepts the input once frames line up. init creates the reader's
 * tracks and attaches a TimeValue of Long.MIN_VALUE + 1, and read then pushes up to 16384 bytes
 * per call. seek clears outputStarted, so the next read restarts the reader's timestamps at 0.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public final class Ac4Extractor implements Extractor {
    public final Ac3AudioReader reader = new Ac3AudioReader(null, 0, "audio/ac4", 1);
    public final ParsableByteArray buffer = new ParsableByteArray(16384);
    /**
     * False until the first read after construction or seek; that read resets reader.timeUs to 0.
     */
    public boolean outputStarted;

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws InterruptedIOException, UnsupportedEncodingException, CodedIOException, ParseFailure {
        int bytesRead = input.read(this.buffer.a, 0, 16384);
        // -1 from the input is passed straight back; any other count returns 0 after the bytes are
        // consumed.
        if (bytesRead == -1) {
            return -1;
        }
        this.buffer.M(0);
        this.buffer.L(bytesRead);
        if (!this.outputStarted) {
            this.reader.timeUs = 0;
            this.outputStarted = true;
        }
        this.reader.consume(this.buffer);
        return 0;
    }

    @Override
    public final boolean sniff(ExtractorInput input) {
        BufferedExtractorInput peekInput = (BufferedExtractorInput) input;
        ParsableByteArray scratch = new ParsableByteArray(10);
        int totalSkipped = 0;
        // Skip any leading ID3 tags.
        while (true) {
            peekInput.peekFully(scratch.a, 0, 10, false);
            scratch.M(0);
            if (scratch.C() != 4801587) {
                break;
            }
            scratch.N(3);
            int headerSize = scratch.y();
            // Each tag adds its 10-byte header plus the value y() returned to the offset where
            // frame scanning starts.
            totalSkipped += 10 + headerSize;
            peekInput.advancePeekPosition(headerSize, false);
        }
        // Rewinds the peek and moves to the first byte after the tags.
        peekInput.peekPosition = 0;
        peekInput.advancePeekPosition(totalSkipped, false);
        int validFramesCount = 0;
        int candidateFrameStart = totalSkipped;
        // Look for four consecutive frames starting with an AC-4 sync word.
        while (true) {
            int headerSize2 = 7;
            peekInput.peekFully(scratch.a, 0, 7, false);
            scratch.M(0);
            int syncBytes = scratch.G();
            boolean isSyncWord = false;
            int frameSize = -1;
            // On a mismatch the candidate start moves one byte on and the matched-frame count
            // restarts; once 8192 bytes past the tags are tried without a run, sniff fails.
            if (!(syncBytes == 44096 || syncBytes == 44097)) {
                peekInput.peekPosition = 0;
                candidateFrameStart++;
                if (candidateFrameStart - totalSkipped >= 8192) {
                    return false;
                }
                peekInput.advancePeekPosition(candidateFrameStart, false);
                validFramesCount = 0;
            } else {
                validFramesCount++;
                // The fourth consecutive sync word alone is enough; its frame size is not read.
                if (validFramesCount < 4) {
                    byte[] data = scratch.a;
                    if (data.length >= 7) {
                        isSyncWord = true;
                    }
                    if (isSyncWord) {
                        // Example: sync 44096 with bytes 2-3 of 0x01 0x00 gives 256 plus a 4-byte
                        // header = 260, so the peek moves 253 beyond the 7 bytes already peeked,
                        // landing on the next frame. A 16-bit value of 65535 switches to the
                        // 24-bit size in bytes 4-6 with a 7-byte header, and 44097 adds 2 more
                        // header bytes.
                        frameSize = ((data[2] & 255) << 8) | (data[3] & 255);
                        if (frameSize == 65535) {
                            frameSize = ((data[4] & 255) << 16) | ((data[5] & 255) << 8) | (data[6] & 255);
                        } else {
                            headerSize2 = 4;
                        }
                        if (syncBytes == 44097) {
                            headerSize2 += 2;
                        }
                        frameSize += headerSize2;
                    }
                    if (frameSize == -1) {
                        return false;
                    }
                    peekInput.advancePeekPosition(frameSize - 7, false);
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public final void init(ChannelProvider output) {
        JsonStreamReader idGenerator = new JsonStreamReader(0, 1);
        this.reader.createTracks(output, idGenerator);
        output.release();
        output.attach(new TimeValue(-9223372036854775807L));
    }

    @Override
    public final void seek(long position, long timeUs) {
        this.outputStarted = false;
        this.reader.seek();
    }

    @Override
    public final void release() {
    }
}
