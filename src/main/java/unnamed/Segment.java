package unnamed;

/**
 * A segment whose progress a SegmentProgressListener is told of, with its index; the first commit calls
 * nothing on it.
 */
public interface Segment {
}
