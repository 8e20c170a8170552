/*
 * Handles each accepted SegmentTiming: its segments and duration become bytes, which are loaded
 * into the output's reusable buffer and written through the delegate. Sample metadata follows,
 * with flag value 1 added to the stored flags.
 */
package unnamed;

/**
 * A sample writer that writes encoded samples.
 */
public final class EncodedSampleWriter implements Acceptor {
    public final CueTrackOutput muxer;
    public final long presentationTimeUs;
    public final int flags;

    public EncodedSampleWriter(CueTrackOutput muxer,
                               long presentationTimeUs,
                               int flags) {
        this.muxer = muxer;
        this.presentationTimeUs = presentationTimeUs;
        this.flags = flags;
    }

    @Override
    public final void accept(Object obj) {
        SegmentTiming segmentTiming = (SegmentTiming) obj;
        CueTrackOutput sampleWriter = this.muxer;
        sampleWriter.format.getClass();
        byte[] f = MiniAppRuntimeHelper.toBundleBytes(segmentTiming.segments, segmentTiming.durationUs);
        SampleBuffer byteArray = sampleWriter.buffer;
        byteArray.getClass();
        byteArray.reset(f.length, f);
        sampleWriter.delegate.writeData(f.length, byteArray);

        long l2;
        long l = segmentTiming.startUs;
        // A sentinel start takes presentationTimeUs and requires that no offset is set; otherwise
        // the start is added to the offset, or to presentationTimeUs when no offset is set. E.g.
        // start 1000 with presentation 5000 and no offset gives 6000, and with offset 200 it gives
        // 1200.
        if (l == -9223372036854775807L) {
            Checks.checkState(sampleWriter.format.offsetUs == Long.MAX_VALUE);
            l2 = this.presentationTimeUs;
        } else {
            long l3 = sampleWriter.format.offsetUs;
            l2 = (l3 == Long.MAX_VALUE) ? (l + this.presentationTimeUs) : (l + l3);
        }
        sampleWriter.delegate.writeSampleMetadata(l2, this.flags | 1, f.length, 0, null);
    }
}
