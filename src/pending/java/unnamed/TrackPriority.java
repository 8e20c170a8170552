/*
 * Ranks a track by two flags taken at construction: whether the renderer supports its format, then
 * whether bit value 1 of its selection flags is set.
 */
package unnamed;

public final class TrackPriority implements Comparable {
    public final boolean selectedFlag;
    public final boolean supportedFlag;

    public TrackPriority(ChunkInfo expectedChunkIndex, int rendererFormatSupport) {
        selectedFlag = (expectedChunkIndex.selectionFlags & 1) != 0;
        // Track.isSupported is asked with false as its second argument.
        supportedFlag = Track.isSupported(rendererFormatSupport, false);
    }

    @Override
    public final int compareTo(Object o) {
        TrackPriority other = (TrackPriority) o;
        // Support is compared first, so the selected flag only breaks ties between tracks with
        // equal support; which of true or false ranks higher follows compareBooleans.
        ComparisonBuilder comparison =
                ComparisonBuilder.START
                        .compareBooleans(supportedFlag, other.supportedFlag)
                        .compareBooleans(selectedFlag, other.selectedFlag);

        return comparison.result();
    }
}
