package unnamed;

import java.util.regex.Pattern;

/** Lexer for CSS style blocks. */
public final class CssLexer {

  /** Matches the voice tag in cue text, e.g. [voice="name"]. */
  public static final Pattern VOICE_TAG_PATTERN = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");

  // Matches a valid CSS length value in px, em or %.
  public static final Pattern SIZE_PATTERN = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");

  public final ParsableByteArray reader;
  public final StringBuilder buffer;

  public CssLexer() {
    reader = new ParsableByteArray();
    buffer = new StringBuilder();
  }

  /**
   * Reads the longest run of letters, digits, '#', '-', '.' and '_' and moves past it. Returns ""
   * and leaves the position alone when the first byte is none of these.
   */
  public static String readToken(ParsableByteArray reader, StringBuilder builder) {
    boolean endOfToken = false;
    builder.setLength(0);
    int i = reader.position;
    int limit = reader.limit;

    while (i < limit && !endOfToken) {
      char c = (char) reader.data[i];
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '#' || c == '-' || c == '.' || c == '_') {
        i++;
        builder.append(c);
      } else {
        endOfToken = true;
      }
    }

    reader.skipBytes(i - reader.position);
    return builder.toString();
  }

  /**
   * Returns null at end of input. Otherwise returns an identifier run, or one non-identifier byte
   * as its own token, such as "{" or ":".
   */
  public static String nextToken(ParsableByteArray reader, StringBuilder builder) {
    skipWhitespaceAndComments(reader);
    if (reader.bytesLeft() == 0) {
      return null;
    }

    String next = readToken(reader, builder);
    if (!"".equals(next)) {
      return next;
    }

    return "" + (char) reader.readUnsignedByte(); // Consume the non-identifier as a single token.
  }

  public static void skipWhitespaceAndComments(ParsableByteArray reader) {
    while (reader.bytesLeft() > 0) {
      int position = reader.position;
      byte[] data = reader.data;
      char c = (char) data[position];
      if (c == '\t' || c == '\n' || c == '\f' || c == '\r' || c == ' ') {
        reader.skipBytes(1);
      } else if (position + 2 <= reader.limit
          && data[position] == '/'
          && data[position + 1] == '*') {
        // Skip to just after the closing "*/", or to the limit if the comment is unterminated.
        int commentEnd = reader.limit;
        int i = position + 2;
        // Stopping at i + 1 < commentEnd keeps data[i + 1] inside the limit. A lone trailing '*'
        // is not read past.
        while (i + 1 < commentEnd) {
          if ((char) data[i] == '*' && (char) data[i + 1] == '/') {
            commentEnd = i + 2;
            break;
          }
          i++;
        }
        reader.skipBytes(commentEnd - reader.position);
      } else {
        return;
      }
    }
  }

}
