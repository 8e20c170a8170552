package unnamed;

/**
 * One of the two contracts AbstractTrack joins (the other is SourceProvider); the first commit declares
 * no member of it.
 */
public interface TrackContract {
}
