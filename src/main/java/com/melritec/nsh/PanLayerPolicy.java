package com.melritec.nsh;

/** Layer promotion decisions for a {@link ScrollBox} as plain, allocation-free computations. */
final class PanLayerPolicy {
  /**
   * Checks run in priority order: size bounds, active pan, hold, eligibility, translation,
   * disabled flag. A layer is promoted only when none of them stops it.
   */
  public static int evaluate(
      int layerWidth,
      int layerHeight,
      int visibleWidth,
      int visibleHeight,
      boolean panActive,
      boolean promoted,
      boolean holdSuppressed,
      boolean translating,
      boolean promotionDisabled) {
    if (!withinUpperBounds(layerWidth, layerHeight, visibleWidth, visibleHeight)) {
      // An oversized content drops a promoted layer and never promotes.
      return promoted ? ACTION_DROP : ACTION_NONE;
    }

    // An eligible but unpromoted layer is not promoted during a pan.
    if (panActive) {
      // A pan keeps its already promoted layer.
      return promoted ? ACTION_KEEP : ACTION_NONE;
    }

    if (holdSuppressed) {
      return ACTION_NONE;
    }

    if (!eligibleForPromotion(layerWidth, layerHeight, visibleWidth, visibleHeight)) {
      return ACTION_NONE;
    }

    if (translating) {
      return ACTION_NONE;
    }

    if (promotionDisabled) {
      return ACTION_NONE;
    }

    return ACTION_PROMOTE;
  }

  /** The pending translation is finite and differs from the uploaded one. */
  public static boolean translationChanged(float uploaded, float pending) {
    // A NaN or infinite pending value never counts as a change.
    if (!Float.isFinite(pending)) {
      return false;
    }
    return Float.compare(canonicalTranslation(uploaded), canonicalTranslation(pending)) != 0;
  }

  public static float canonicalTranslation(float value) {
    // -0f == 0f is true, so both zeros become +0f; Float.compare alone would rank -0f below 0f.
    return value == 0f ? 0f : value; // fold the signed zeros
  }

  public static boolean eligibleForPromotion(
      int layerWidth, int layerHeight, int visibleWidth, int visibleHeight) {
    if (!withinUpperBounds(layerWidth, layerHeight, visibleWidth, visibleHeight)) {
      return false;
    }
    // The layer must cover at least a quarter of the viewport area.
    long layerArea = (long) layerWidth * (long) layerHeight;
    long viewportArea = (long) visibleWidth * (long) visibleHeight;
    return layerArea >= viewportArea / 4L;
  }

  static final int ACTION_NONE = 0;

  static final int ACTION_DROP = 1;
  static final int ACTION_KEEP = 2;
  static final int ACTION_PROMOTE = 3;

  static final long MAX_VIEWPORT_DEN = 2;

  static final long MAX_VIEWPORT_NUM = 3;
  static final long LAYER_HOLD_MS = 120;

  /**
   * Whether all sizes are positive and the layer is at most 3/2 of the viewport in width, in
   * height and in area.
   */
  public static boolean withinUpperBounds(
      int layerWidth, int layerHeight, int visibleWidth, int visibleHeight) {
    if (layerWidth <= 0 || layerHeight <= 0 || visibleWidth <= 0 || visibleHeight <= 0) {
      return false;
    }
    // Cross-multiplied to stay in integers: width*2 > visible*3 means over 3/2. A 1000 px viewport
    // allows up to 1500 px.
    if ((long) layerWidth * MAX_VIEWPORT_DEN > (long) visibleWidth * MAX_VIEWPORT_NUM) {
      return false;
    }
    if ((long) layerHeight * MAX_VIEWPORT_DEN > (long) visibleHeight * MAX_VIEWPORT_NUM) {
      return false;
    }
    long viewportArea = (long) visibleWidth * (long) visibleHeight;
    // The shift adds half the area, rounded down: a 1000x800 viewport allows a layer area of up to
    // 1200000.
    return (long) layerWidth * (long) layerHeight <= viewportArea + (viewportArea >>> 1);
  }

  private PanLayerPolicy() {}
}
