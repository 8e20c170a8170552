/*
 * Reads colors, points and numbers from a TokenReader. The point and number parsers choose a
 * layout by the ordinal of the peeked token and throw IllegalArgumentException naming the token
 * type when it fits none. Most branches skip unread extra elements before closing their container.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;

public abstract class ShapeValueParser {
    public static final NameOptions XY_NAMES = NameOptions.of("x", "y");

    /**
     * Expects at least three numbers in 0..1; each is scaled by 255 and truncated, so 0.5 gives
     * 127. Alpha is fixed at 255, and any further elements, such as a fourth, are skipped.
     */
    public static int parseColor(TokenReader reader) {
        reader.beginArray();
        int r = (int) (reader.nextDouble() * 255.0);
        int g = (int) (reader.nextDouble() * 255.0);
        int b = (int) (reader.nextDouble() * 255.0);
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return Color.argb(255, r, g, b);
    }

    public static PointF parsePoint(TokenReader reader, float scale) {
        int peek = MiscUtils.ordinalOf(reader.peek());

        // Ordinal 0 reads two numbers from an array and 2 reads an object with x and y keys.
        // Ordinal 6 reads two bare numbers without opening or closing any container, so its caller
        // must do that.
        if (peek != 0) {
            if (peek != 2) {
                if (peek == 6) {
                    float x = (float) reader.nextDouble();
                    float y = (float) reader.nextDouble();
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                    return new PointF(x * scale, y * scale);
                }
                throw new IllegalArgumentException("Unknown point starts with ".concat(AtomicHelpers.tokenTypeName(reader.peek())));
            }

            reader.beginObject();
            float x = 0.0f;
            float y = 0.0f;

            while (reader.hasNext()) {
                // Index 0 is x and 1 is y; other keys are skipped with their values, and a missing
                // key leaves its coordinate at 0.
                int name = reader.selectName(XY_NAMES);
                if (name != 0) {
                    if (name != 1) {
                        reader.skipName();
                        reader.skipValue();
                    } else {
                        y = parseFloat(reader);
                    }
                } else {
                    x = parseFloat(reader);
                }
            }

            reader.endObject();
            return new PointF(x * scale, y * scale);
        } else {
            reader.beginArray();
            float x = (float) reader.nextDouble();
            float y = (float) reader.nextDouble();

            while (reader.peek() != 2) {
                reader.skipValue();
            }

            reader.endArray();
            return new PointF(x * scale, y * scale);
        }
    }

    public static ArrayList parsePoints(TokenReader reader, float scale) {
        ArrayList list = new ArrayList();

        reader.beginArray();
        // Loops while peek returns 1, opening and closing an array around each parsePoint call;
        // e.g. (0.5, 2) at scale 2 becomes (1, 4).
        while (reader.peek() == 1) {
            reader.beginArray();
            list.add(parsePoint(reader, scale));
            reader.endArray();
        }
        reader.endArray();
        return list;
    }

    public static float parseFloat(TokenReader reader) {
        int peek = reader.peek();
        // An array yields its first number and skips the rest, e.g. [3.5, 1] gives 3.5.
        switch (MiscUtils.ordinalOf(peek)) {
            case 0:
                reader.beginArray();
                float val = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                return val;
            case 6:
                return (float) reader.nextDouble();
            default:
                throw new IllegalArgumentException("Unknown value for token of type ".concat(AtomicHelpers.tokenTypeName(peek)));
        }
    }
}
