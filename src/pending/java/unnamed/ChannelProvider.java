/*
 * Track-output provider that is attached to a timed source, creates tracks by id and type, and is
 * then released.
 */
package unnamed;

public interface ChannelProvider {
    public static final InstantGameAdProvider DEFAULT_POOL = new InstantGameAdProvider(6);

    void attach(TimedSource timedSource);

    TrackOutput createTrack(int trackId, int trackType);

    void release();
}
