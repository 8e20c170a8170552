/*
 * Sample record whose keyFrame flag is true only for a FrameTrackEntry marked as a key frame; any
 * other format, or null, gives false.
 */
package unnamed;

public final class TrackSample {

  public final TrackEntry format;
  public final long timestamp;
  public final int index;
  public final boolean keyFrame;

  public TrackSample(TrackEntry format, long timestamp, int index) {
    this.format = format;
    this.timestamp = timestamp;
    this.index = index;
    this.keyFrame = format instanceof FrameTrackEntry && ((FrameTrackEntry) format).keyFrame;
  }
}
