/*
 * A singleton ValueMapper that reads one shape object from a JsonTokenReader into ShapeData. It
 * reads a closed flag plus vertex, in-tangent and out-tangent lists, each parsed by
 * ShapeValueParser.parsePoints with the given scale. Tangents are stored relative to their vertex
 * and made absolute by adding that vertex. The result holds the first vertex, the closed flag and
 * one PointTriple (first control point, second control point, end vertex) per segment.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeDataParser implements ValueMapper {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  /**
   * The order fixes the selectName indices: c is 0 (closed), v is 1 (vertices), i is 2 (in
   * tangents) and o is 3 (out tangents).
   */
  public static final RewardedVideoAdFactory JSON_NAMES = RewardedVideoAdFactory.of("c", "v", "i", "o");

  /**
   * Convert the json points lists into ShapeData.
   */
  @Override
  public Object map(JsonTokenReader reader, float scale) {
    // Shape data may be wrapped in an array (token 1 opens an array); unwrap it.
    if (reader.peek() == 1) {
      reader.beginArray();
    }

    reader.beginObject();
    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    boolean closed = false;
    while (reader.hasNext()) {
      switch (reader.selectName(JSON_NAMES)) {
        case 0:
          closed = reader.nextBoolean();
          break;
        case 1:
          pointsArray = ShapeValueParser.parsePoints(reader, scale);
          break;
        case 2:
          inTangents = ShapeValueParser.parsePoints(reader, scale);
          break;
        case 3:
          outTangents = ShapeValueParser.parsePoints(reader, scale);
          break;
        default:
          // Unknown keys are skipped along with their values.
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    // Token 2 closes the wrapping array.
    if (reader.peek() == 2) {
      reader.endArray();
    }

    // All three lists are required, while a missing c leaves closed false.
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    // With no vertices, the result starts at the origin, has no segments and is open, whatever c
    // said.
    if (pointsArray.isEmpty()) {
      return new ShapeData(new PointF(), false, Collections.<PointTriple>emptyList());
    }

    int length = pointsArray.size();
    PointF vertex = pointsArray.get(0);
    List<PointTriple> points = new ArrayList<>(length);
    // Segment i runs from vertex i-1 to vertex i. Example: vertices (0,0) and (10,0), out[0] =
    // (3,0) and in[1] = (-3,0) give the triple ((3,0), (7,0), (10,0)). Tangent lists shorter than
    // the vertex list make get throw IndexOutOfBoundsException.
    for (int i = 1; i < length; i++) {
      PointF vertex3 = pointsArray.get(i);
      PointF vertex2 = pointsArray.get(i - 1);
      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);

      PointF cp1Abs = PointMath.add(vertex2, cp1);
      PointF cp2Abs = PointMath.add(vertex3, cp2);

      points.add(new PointTriple(cp1Abs, cp2Abs, vertex3));
    }

    // The closing segment uses the last vertex's out tangent and the first vertex's in tangent.
    if (closed) {
      PointF vertex3 = pointsArray.get(0);
      PointF vertex2 = pointsArray.get(length - 1);
      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);

      PointF cp1Abs = PointMath.add(vertex2, cp1);
      PointF cp2Abs = PointMath.add(vertex3, cp2);

      // Line back to the beginning
      points.add(new PointTriple(cp1Abs, cp2Abs, vertex3));
    }

    // n vertices yield n-1 triples when open and n when closed.
    return new ShapeData(vertex, closed, points);
  }

}
