package unnamed;

/**
 * Represents the size of a video.
 */
public final class VideoSize {

  /** A video size with zero width and height. */
  public static final VideoSize EMPTY = new VideoSize(0, 0);

  /* Video width in pixels. */
  public final int width;
  /* Video height in pixels. */
  public final int height;
  /* Video pixel width to height ratio. */
  public final float pixelWidthHeightRatio;

  static {
    MediaUtil.intKey(0);
    MediaUtil.intKey(1);
    MediaUtil.intKey(3);
  }

  /**
   * @param width Video width in pixels.
   * @param height Video height in pixels.
   */
  public VideoSize(int width, int height) {
    // Defaults to a ratio of 1, so width and height alone give the shape.
    this(width, height, /* pixelWidthHeightRatio= */ 1);
  }

  /**
   * @param width           Video width in pixels.
   * @param height          Video height in pixels.
   * @param ratio Video pixel width to height ratio.
   */
  public VideoSize(int width, int height, float ratio) {
    // No range checks; values are stored as given.
    this.width = width;
    this.height = height;
    this.pixelWidthHeightRatio = ratio;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof VideoSize)) {
      return false;
    }
    VideoSize other = (VideoSize) obj;
    return width == other.width
        && height == other.height
        && pixelWidthHeightRatio == other.pixelWidthHeightRatio;
  }

  @Override
  public int hashCode() {
    // Example for (2, 3) with ratio 1: 7, then 219, then 6792 before the ratio bits are mixed in.
    int result = 7;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + Float.floatToRawIntBits(pixelWidthHeightRatio);
    return result;
  }
}
