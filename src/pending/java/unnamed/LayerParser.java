/*
 * Reads an animation layer's transform from a JSON stream into a RequestHandler holding anchor,
 * position, scale, rotation, opacity, start and end opacity, skew and skew axis. Each field name
 * is matched against NAMES and dispatched to a dedicated parser; unknown names are skipped. After
 * parsing, static values equal to the identity transform are dropped to null so only transforms
 * that change something are kept.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public abstract class LayerParser {
  /**
   * The position of each name in NAMES is the index returned by selectName, so the order must
   * match the switch cases 0 to 9.
   */
  public static final RewardedVideoAdFactory NAMES =
      RewardedVideoAdFactory.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");

  public static final RewardedVideoAdFactory K_NAMES = RewardedVideoAdFactory.of("k");

  public static RequestHandler parseLayer(JsonStreamReader reader, AnimationComposition composition) {
    AnimatedFloatValue rotation = null;
    AnimatedFloatValue axis = null;
    KeyframeAnimatable anchor = null;
    AnimatedValue position = null;
    ListTransformFactory scale = null;
    AnimatedFloatValue skew = null;
    ListTransformFactory opacity = null;
    AnimatedFloatValue startOpacity = null;
    AnimatedFloatValue endOpacity = null;

    int token = reader.peek();
    // When peek reports token 3, the transform is wrapped in its own object, which is opened here
    // and closed after the loop.
    boolean isNonScoped = token == 3;
    if (isNonScoped) {
      reader.beginObject();
    }

    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          // The anchor is read from the "k" field inside this object; every other field is
          // skipped.
          reader.beginObject();

          while (reader.hasNext()) {
            token = reader.selectName(K_NAMES);
            if (token != 0) {
              reader.skipName();
              reader.skipValue();
            } else {

              anchor = AnimatablePropertyParser.parse(reader, composition);
            }
          }

          reader.endObject();
          break;
        case 1:

          position = AnimatablePropertyParser.parseSplitPath(reader, composition);
          break;
        case 2:

          scale = new ListTransformFactory(4, KeyframeSorter.parse(reader, composition, 1.0F, MiniAppRuntimeHelper.fourKind, false));
          break;
        // Case 3 has no break, so an "rz" value logs a warning and then falls into case 4 to be
        // parsed as the rotation.
        case 3:

          composition.addWarning("Lottie doesn't support 3D layers.");
        case 4:

          rotation = ShapeParser.parseFloat(reader, composition, false);
          List keyframes = (List) rotation.keyframes;
          // An empty rotation list gets a single keyframe built from zeros up to
          // composition.endFrame, and a first keyframe whose startValue is null is replaced the
          // same way.
          if (keyframes.isEmpty()) {
            keyframes.add(new AnimationKeyframe(composition, 0.0F, 0.0F, null, 0.0F, composition.endFrame));
          } else if (((AnimationKeyframe)keyframes.get(0)).startValue == null) {
            keyframes.set(0, new AnimationKeyframe(composition, 0.0F, 0.0F, null, 0.0F, composition.endFrame));
          }
          break;
        case 5:

          opacity = ShapeParser.parseInteger(reader, composition);
          break;
        case 6:

          startOpacity = ShapeParser.parseFloat(reader, composition, false);
          break;
        case 7:

          endOpacity = ShapeParser.parseFloat(reader, composition, false);
          break;
        case 8:

          skew = ShapeParser.parseFloat(reader, composition, false);
          break;
        case 9:

          axis = ShapeParser.parseFloat(reader, composition, false);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    if (isNonScoped) {
      reader.endObject();
    }

    // For example, a static anchor at (0, 0), static scale (1, 1) or static rotation, skew or axis
    // of 0 becomes null; animated values and split positions are always kept, and the opacity
    // values are never filtered.
    anchor = anchor != null && (!anchor.isStatic() || !((PointF) ((AnimationKeyframe) anchor.keyframes.get(0)).startValue).equals(0.0F, 0.0F)) ? anchor : null;
    position = position != null && (position instanceof SplitDimensionPathValue || !position.isStatic() || !((PointF) ((AnimationKeyframe) position.getKeyframes().get(0)).startValue).equals(0.0F, 0.0F)) ? position : null;
    rotation = rotation != null && (!rotation.isStatic() || ((Float) ((AnimationKeyframe) ((List) rotation.keyframes).get(0)).startValue).floatValue() != 0.0F) ? rotation : null;
    if (scale != null) {
      ListTransformFactory checkedScale;
      if (scale.isStatic()) {
        AnimationKeyframe kf = (AnimationKeyframe)((List)scale.keyframes).get(0);
        ScalePair startScale = (ScalePair) kf.startValue;
        checkedScale = startScale.scaleX == 1.0F && startScale.scaleY == 1.0F ? null : scale;
      } else {
        checkedScale = scale;
      }

      scale = checkedScale;
    }

    skew = skew != null && (!skew.isStatic() || ((Float) ((AnimationKeyframe) ((List) skew.keyframes).get(0)).startValue).floatValue() != 0.0F) ? skew : null;
    axis = axis != null && (!axis.isStatic() || ((Float) ((AnimationKeyframe) ((List) axis.keyframes).get(0)).startValue).floatValue() != 0.0F) ? axis : null;

    return new RequestHandler(anchor, position, scale, rotation, opacity, startOpacity, endOpacity, skew, axis);
  }
}
