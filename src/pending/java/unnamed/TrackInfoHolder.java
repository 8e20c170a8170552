/*
 * Per-track holder built from a track config, a sample stream and an output. It derives flags from
 * the track's minHeight and format mime type, and makes a TrueHD buffer only for audio/true-hd
 * tracks.
 */
package unnamed;

import java.util.Objects;

public final class TrackInfoHolder {
    public final boolean isItutT35;
    public final boolean isTypeTwo;
    public ChunkInfo outputFormat;
    public int sampleIndex;
    public final SampleTable2 sampleStream;
    public final PageConfig trackInfo;
    public final TrueHdSampleBuffer trueHdHelper;
    public final SampleOutput timeline;

    public TrackInfoHolder(PageConfig track, SampleTable2 stream, SampleOutput timeline) {
        this.trackInfo = track;
        this.sampleStream = stream;
        this.timeline = timeline;
        this.isTypeTwo = track.minHeight == 2;
        ChunkInfo fmt = track.policy;
        // Both mime checks give false on a null mimeType, but a null policy throws.
        this.isItutT35 = Objects.equals(fmt.mimeType, "application/x-itut-t35");
        boolean isTrueHd = "audio/true-hd".equals(fmt.mimeType);
        // For other formats trueHdHelper is null, so users must check it before use.
        this.trueHdHelper = isTrueHd ? new TrueHdSampleBuffer() : null;
    }
}
