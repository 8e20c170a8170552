/*
 * Static wrappers around TrackChangeEvent.Builder setters, plus one WindowInsets rounded-corner
 * lookup. Both platform classes are absent before API level 31, so callers must check the SDK
 * level first.
 */
package unnamed;

import android.media.metrics.TrackChangeEvent;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class TrackChangeEventHelper {

  public static void setAudioSampleRate(TrackChangeEvent.Builder builder, int sampleRate) {
    builder.setAudioSampleRate(sampleRate);
  }

  public static TrackChangeEvent.Builder newBuilder(int trackType) {
    // trackType should be one of TrackChangeEvent's TRACK_TYPE constants for audio, video or text.
    return new TrackChangeEvent.Builder(trackType);
  }

  public static RoundedCorner roundedCornerOf(WindowInsets insets) {
    // Position 0 is RoundedCorner.POSITION_TOP_LEFT. The result is null when the display reports
    // no rounded corner there.
    return insets.getRoundedCorner(0);
  }

  public static void setTrackStateNone(TrackChangeEvent.Builder builder) {
    // State 0 is TrackChangeEvent.TRACK_STATE_OFF.
    builder.setTrackState(0);
  }

  public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
    builder.setVideoFrameRate(frameRate);
  }

  public static void setBitrate(TrackChangeEvent.Builder builder, int bitrate) {
    builder.setBitrate(bitrate);
  }

  public static void setLanguage(TrackChangeEvent.Builder builder, String language) {
    builder.setLanguage(language);
  }

  public static void setTrackStateEnabled(TrackChangeEvent.Builder builder) {
    // State 1 is TrackChangeEvent.TRACK_STATE_ON.
    builder.setTrackState(1);
  }

  public static void setWidth(TrackChangeEvent.Builder builder, int width) {
    builder.setWidth(width);
  }

  public static void setLanguageRegion(TrackChangeEvent.Builder builder, String region) {
    builder.setLanguageRegion(region);
  }

  public static void setHeight(TrackChangeEvent.Builder builder, int height) {
    builder.setHeight(height);
  }

  public static void setChannelCount(TrackChangeEvent.Builder builder, int channelCount) {
    builder.setChannelCount(channelCount);
  }
}
