/*
 * Parses one JSON object of text properties into a TextDocument. Short keys are matched by their
 * index in NAMES. Missing keys keep their defaults, and unknown keys are skipped along with their
 * values.
 */
package unnamed;

public final class TextParser implements ValueMapper {
    /**
     * Positions must match the switch cases: t 0 text, f 1 font, s 2 size, j 3 justification, tr 4
     * tracking, lh 5 line height and ls 6 baseline. The rest are fc 7 background, sc 8 color, sw 9
     * stroke and of 10 hasStroke.
     */
    public static final JsonNameOptions NAMES = JsonNameOptions.of("t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of");
    public static final TextParser INSTANCE = new TextParser();

    @Override
    public final Object parse(JsonStreamReader reader, float scale) {

        reader.beginObject();
        String text = null;
        String fontName = null;
        float size = 0f;

        // Stays 3 when the key is missing or holds an out-of-range value.
        int justification = 3;
        int tracking = 0;
        float lineHeight = 0f;
        float baseline = 0f;
        int background = 0;
        int color = 0;
        float stroke = 0f;
        // hasStroke is true unless the object sets it.
        boolean hasStroke = true;

        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    text = reader.nextString();
                    break;
                case 1:
                    fontName = reader.nextString();
                    break;
                case 2:
                    // Read as a double and narrowed to float, as are the other fractional values.
                    size = (float) reader.nextDouble();
                    break;
                case 3:
                    int j = reader.nextInt();
                    // Only 0 to 2 index into intEnumValues(3). A value such as 5 or -1 falls back
                    // to 3.
                    if (j <= 2 && j >= 0) {
                        justification = MiscUtils.intEnumValues(3)[j];
                    } else {
                        justification = 3;
                    }
                    break;
                case 4:
                    tracking = reader.nextInt();
                    break;
                case 5:
                    lineHeight = (float) reader.nextDouble();
                    break;
                case 6:
                    baseline = (float) reader.nextDouble();
                    break;
                case 7:
                    background = ShapeValueParser.parseColor(reader);
                    break;
                case 8:
                    color = ShapeValueParser.parseColor(reader);
                    break;
                case 9:
                    stroke = (float) reader.nextDouble();
                    break;
                case 10:
                    hasStroke = reader.nextBoolean();
                    break;
                default:
                    // Skipping the name and then the value keeps the reader on the next key.
                    reader.skipName();
                    reader.skipValue();
            }
        }

        // Consumes the closing brace once every key has been read.
        reader.endObject();
        return new TextDocument(text, fontName, size, justification, tracking, lineHeight, baseline, background, color, stroke, hasStroke);
    }
}
