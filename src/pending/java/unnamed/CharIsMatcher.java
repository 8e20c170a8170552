package unnamed;

public final class CharIsMatcher extends CharPredicate {
    public final char matchChar;

    public CharIsMatcher(final char matchChar) {
        this.matchChar = matchChar;
    }

    @Override
    public final boolean matches(final char c) {
        return c == this.matchChar;
    }

    @Override
    public final String toString() {
        final StringBuilder append = new StringBuilder("CharMatcher.is('");
        final char[] array = new char[6];
        array[0] = '\\';
        array[1] = 'u';
        array[2] = (array[3] = (array[4] = '\0'));
        array[5] = '\0';
        // fills in the four hex digits of the \\uXXXX escape, lowest digit last
        char char1;
        for (char matchChar = this.matchChar, n = 0; n < 4; char1 = "0123456789ABCDEF".charAt(matchChar & '\u000f'), matchChar >>= 4, array[5 - n] = char1, ++n) {}
        return append.append(String.copyValueOf(array)).append("')").toString();
    }
}
