/*
 * An immutable value holding six audio encoding settings. The constructor rejects a null mediaType
 * with NullPointerException and stores the ints unchecked. equals compares all six fields.
 * hashCode mixes the same fields in the same order, so equal profiles hash alike. toString prints
 * each field under the label AudioProfileProxy.
 */
package unnamed;

public final class AudioProfile {
  public final int codec;

  public final String mediaType;

  public final int bitrate;

  public final int sampleRate;

  public final int channels;

  public final int profile;

  public AudioProfile(
      int codec, String mediaType, int bitrate, int sampleRate, int channels, int profile) {
    this.codec = codec;
    if (mediaType == null) {
      throw new NullPointerException("Null mediaType");
    }
    this.mediaType = mediaType;
    this.bitrate = bitrate;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.profile = profile;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AudioProfile) {
      AudioProfile that = (AudioProfile) o;
      return (this.codec == that.codec)
          && (this.mediaType.equals(that.mediaType))
          && (this.bitrate == that.bitrate)
          && (this.sampleRate == that.sampleRate)
          && (this.channels == that.channels)
          && (this.profile == that.profile);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field; int overflow wraps per Java
    // rules, so the result depends on field order.
    int h = 1;
    h *= 1000003;
    h ^= codec;
    h *= 1000003;
    h ^= mediaType.hashCode();
    h *= 1000003;
    h ^= bitrate;
    h *= 1000003;
    h ^= sampleRate;
    h *= 1000003;
    h ^= channels;
    h *= 1000003;
    h ^= profile;
    return h;
  }

  @Override
  public String toString() {
    return "AudioProfileProxy{"
        + "codec=" + codec + ", "
        + "mediaType=" + mediaType + ", "
        + "bitrate=" + bitrate + ", "
        + "sampleRate=" + sampleRate + ", "
        + "channels=" + channels + ", "
        + "profile=" + profile
        + "}";
  }
}
