/*
 * Drops startTrimFrames frames from the start of linear PCM and holds the last endTrimFrames
 * frames back in tailBuffer, counting skipped frames in trimmedFrames. configure sets
 * needsBufferSetup, and the next flush sizes tailBuffer and the start skip from inputFormat.
 * queueInput then passes on only the bytes that newer input pushes out of the tail.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class SilenceTrimmingProcessor extends AudioProcessor {
    public int startTrimFrames;
    public int endTrimFrames;
    public boolean needsBufferSetup;
    public int startBytesToSkip;
    public byte[] tailBuffer;
    public int tailSize;
    public long trimmedFrames;

    @Override
    public final Frame configure(Frame format) throws UnhandledFormatException {
        int encoding = format.encoding;
        if (Constants.isLinearPcm(encoding)) {
            // This is set on every PCM configure, so the next flush rebuilds the tail buffer and
            // the start skip for this format.
            this.needsBufferSetup = true;
            if (this.startTrimFrames == 0 && this.endTrimFrames == 0) {
                return Frame.NOT_SET;
            }
            return format;
        }
        throw new UnhandledFormatException(format);
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int remaining = limit - position;
        if (remaining == 0) {
            return;
        }
        // For example, 100 bytes with 40 still to skip at 4 bytes per frame skip 40, add 10
        // trimmed frames and leave 60.
        int min = Math.min(remaining, this.startBytesToSkip);
        this.trimmedFrames += min / this.inputFormat.bytesPerFrame;
        this.startBytesToSkip -= min;
        ((Buffer) inputBuffer).position(position + min);
        if (this.startBytesToSkip > 0) {
            return;
        }
        // Hold back the last bytes of the stream so they can be dropped at the end.
        int leftover = remaining - min;
        // This is the number of bytes that can leave now: held tail plus new input minus tail
        // capacity. For example, capacity 32, tail 32 and 60 new bytes give 60, of which 32 come
        // from the tail and 28 from the input, and the last 32 input bytes become the new tail.
        int length = (this.tailSize + leftover) - this.tailBuffer.length;
        ByteBuffer output = replaceOutputBuffer(length);
        int fromTail = Constants.clamp(length, 0, this.tailSize);
        output.put(this.tailBuffer, 0, fromTail);
        int fromInput = Constants.clamp(length - fromTail, 0, leftover);
        ((Buffer) inputBuffer).limit(inputBuffer.position() + fromInput);
        // The input limit was narrowed just above, so this copies only fromInput bytes. The limit
        // is restored before the remainder goes into the tail.
        output.put(inputBuffer);
        ((Buffer) inputBuffer).limit(limit);
        int toTail = leftover - fromInput;
        int newTailSize = this.tailSize - fromTail;
        this.tailSize = newTailSize;
        byte[] bArr = this.tailBuffer;
        // Unsent tail bytes shift to the front before the new bytes are appended after them.
        System.arraycopy(bArr, fromTail, bArr, 0, newTailSize);
        inputBuffer.get(this.tailBuffer, this.tailSize, toTail);
        this.tailSize += toTail;
        ((Buffer) output).flip();
    }

    @Override
    public final void flush() {
        if (this.needsBufferSetup) {
            this.needsBufferSetup = false;
            int endFrames = this.endTrimFrames;
            int bytesPerFrame = this.inputFormat.bytesPerFrame;
            // The tail holds exactly endTrimFrames frames of bytes.
            this.tailBuffer = new byte[endFrames * bytesPerFrame];
            this.startBytesToSkip = this.startTrimFrames * bytesPerFrame;
        }
        // Every flush discards the held-back tail bytes.
        this.tailSize = 0;
    }

    @Override
    public final long durationAfterTrim(long durationUs) {
        // Both trims are subtracted from the duration, converted at the input sample rate, and the
        // result is clamped at 0.
        long trimFrames = this.endTrimFrames + this.startTrimFrames;
        return Math.max(0L, durationUs - Constants.toDurationUs(this.inputFormat.sampleRate, trimFrames));
    }

    @Override
    public final ByteBuffer getOutput() {
        if (super.isEnded()) {
            int size = this.tailSize;
            if (size > 0) {
                ((Buffer) replaceOutputBuffer(size).put(this.tailBuffer, 0, this.tailSize)).flip();
                this.tailSize = 0;
            }
        }
        return super.getOutput();
    }

    @Override
    public final boolean isEnded() {
        // The processor is not ended while tail bytes are still held.
        if (super.isEnded() && this.tailSize == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void onStreamEnd() {
        if (this.needsBufferSetup) {
            int size = this.tailSize;
            if (size > 0) {
                this.trimmedFrames += size / this.inputFormat.bytesPerFrame;
            }
            this.tailSize = 0;
        }
    }

    @Override
    public final void onReset() {
        this.tailBuffer = Constants.EMPTY_BYTE_ARRAY;
    }
}
