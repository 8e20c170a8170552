/*
 * Builds one VideoTrackInfo per format of a track group, each flagged by whether it fits a pixel
 * budget drawn from the viewport. A first pass fits each format's aspect ratio inside the viewport
 * and finds the smallest format that still nearly fills that fitted size. A second pass flags
 * formats no larger than that one. An explicit viewportSize overrides the viewport in the
 * parameters.
 */
package unnamed;

import android.graphics.Point;

public final class ResolutionChooser implements TrackInfoFactory {

  public final ProcessorHost parameters;
  public final String selectedMimeType;
  public final int[] mappedTrackInfo;
  public final Point viewportSize;

  public ResolutionChooser(
      ProcessorHost parameters,
      String selectedMimeType,
      int[] mappedTrackInfo,
      Point viewportSize) {
    this.parameters = parameters;
    this.selectedMimeType = selectedMimeType;
    this.mappedTrackInfo = mappedTrackInfo;
    this.viewportSize = viewportSize;
  }

  @Override
  public final DefaultValues2 create(
      int rendererIndex, SampleTable group, int[] formatSupport) {
    int trackType = this.mappedTrackInfo[rendererIndex];
    ProcessorHost params = this.parameters;

    // 计算视口大小（优先使用 viewportSize，否则使用 params 的视口宽高）
    int ourWidth;
    if (this.viewportSize != null) {
      ourWidth = this.viewportSize.x;
    } else {
      ourWidth = params.viewportWidth;
    }

    int ourHeight;
    if (this.viewportSize != null) {
      ourHeight = this.viewportSize.y;
    } else {
      ourHeight = params.viewportHeight;
    }

    boolean allowMixed = params.viewportOrientationMayChange;
    // Stays MAX_VALUE if either viewport side is MAX_VALUE or no format qualifies, and then the
    // second pass flags every format.
    int targetPixels = Integer.MAX_VALUE;

    // 计算理想分辨率（最接近屏幕大小的最小分辨率）
    if (ourWidth != Integer.MAX_VALUE && ourHeight != Integer.MAX_VALUE) {
      for (int i = 0; i < group.length; i++) {
        FrameInfo format = group.formats[i];
        int trackWidth = format.width;
        int trackHeight = format.height;

        if (trackWidth > 0 && trackHeight > 0) {
          int constrainedWidth;
          int constrainedHeight;

          // 处理竖屏/横屏旋转（如果 allowMixed 为 true）
          if (!allowMixed || (trackWidth > trackHeight) == (ourWidth > ourHeight)) {
            // Sides are swapped only when mixed orientation is allowed and the track and viewport
            // orientations differ; e.g. a 1080x1920 track against a 1920x1080 viewport is fitted
            // into 1080x1920.
            constrainedWidth = ourWidth;
            constrainedHeight = ourHeight;
          } else {
            constrainedWidth = ourHeight;
            constrainedHeight = ourWidth;
          }

          Point constrainedSize;
          int product1 = trackWidth * constrainedHeight;
          int product2 = trackHeight * constrainedWidth;

          // Fits the track's aspect ratio into the box: for a 640x480 track in 1280x720, product1
          // 460800 is below product2 614400, so the height is kept and the width becomes
          // 460800/480 = 960, giving 960x720.
          if (product1 >= product2) {
            // 按屏幕宽度缩放
            int scaledHeight = Constants.divide(product2, trackWidth);
            constrainedSize = new Point(constrainedWidth, scaledHeight);
          } else {
            // 按屏幕高度缩放
            int scaledWidth = Constants.divide(product1, trackHeight);
            constrainedSize = new Point(scaledWidth, constrainedHeight);
          }

          int trackPixels = trackWidth * trackHeight;
          // A track must reach 98% of its fitted size on both sides; the 640x480 track fails (640
          // < 940), while 1920x1080 in 1280x720 fits to 1280x720, passes and sets the budget to
          // 2073600.
          if (trackWidth >= (int) ((float) constrainedSize.x * 0.98F)
              && trackHeight >= (int) ((float) constrainedSize.y * 0.98F)
              && trackPixels < targetPixels) {
            targetPixels = trackPixels;
          }
        }
      }
    }

    CollectionBuilder listBuilder = ImmutableList2.builder();

    for (int i = 0; i < group.length; i++) {
      FrameInfo format = group.formats[i];
      int currentPixels = -1;
      int width = format.width;
      int height = format.height;

      // A side of -1 leaves currentPixels at -1, so such a format is flagged only when there is no
      // budget.
      if (width != -1 && height != -1) {
        currentPixels = width * height;
      }

      // 判断该轨道是否应该被选中
      // 条件：理想分辨率被禁用（targetPixels == Integer.MAX_VALUE）
      //   或者 当前轨道像素 <= 理想分辨率像素
      boolean shouldAdd;
      if (targetPixels == Integer.MAX_VALUE || (currentPixels != -1 && currentPixels <= targetPixels)) {
        shouldAdd = true;
      } else {
        shouldAdd = false;
      }

      // formatSupport must hold at least group.length entries, one per format.
      VideoTrackInfo trackSupport = new VideoTrackInfo(
          rendererIndex,
          group,
          i,
          params,
          formatSupport[i],
          selectedMimeType,
          trackType,
          shouldAdd);
      listBuilder.add(trackSupport);
    }

    return listBuilder.build();
  }
}
