/*
 * Tracks one track's pending sample bytes, timing and flags, and sends the pending sample to its
 * writer.
 */
package unnamed;

public final class SampleOutputState {
    public long readOffset;
    public long sampleTimeUs;
    public final TrackOutput writer;
    public boolean eosReceived;
    public boolean headerWritten;
    public boolean isKeyframe;
    public boolean endOfStream;
    public boolean hasPendingSample;
    public boolean fragmentStarted;
    public boolean trackEnabled;
    public long firstSampleUs;
    public int sampleCount;
    public long writeOffset;

    public SampleOutputState(TrackOutput writer) {
        this.writer = writer;
    }

    public final void flushSample(int flags) {
        long sampleTime = this.sampleTimeUs;
        // Sends only when a sample time is set, meaning not Long.MIN_VALUE + 1, and bytes lie
        // between the two offsets. The size is their difference, so offsets 100 and 340 give 240.
        // A keyframe passes 1 as the second argument.
        if (sampleTime != -9223372036854775807L && this.writeOffset != this.readOffset) {
            boolean keyframe = this.isKeyframe;
            this.writer.sendSample(sampleTime, keyframe ? 1 : 0, (int) (this.writeOffset - this.readOffset), flags, null);
        }
    }
}
