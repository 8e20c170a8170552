/*
 * Callback that reports progress as a segment and a current index.
 */
package unnamed;

public interface SegmentProgressListener {
    void onProgress(Segment seg, int currentIdx);
}
