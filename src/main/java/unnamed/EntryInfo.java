/*
 * Carries a name with a peeked long, its number length and an unquoted string. Each field is read
 * through a getter.
 */
package unnamed;

public final class EntryInfo {
    public final String name;
    public final long peekedLong;
    public final int peekedNumberLength;
    public final String unquotedString;

    /**
     * Arguments come in the order length, value, name, string, which differs from the field order.
     * Two are Strings, so a swap would still compile.
     */
    public EntryInfo(int peekedNumberLength, long peekedLong, String name, String unquotedString) {
        this.peekedLong = peekedLong;
        this.peekedNumberLength = peekedNumberLength;
        this.unquotedString = unquotedString;
        this.name = name;
    }

    public final String getUnquotedString() {
        return this.unquotedString;
    }

    public final long getPeekedLong() {
        return this.peekedLong;
    }

    public final int getPeekedNumberLength() {
        return this.peekedNumberLength;
    }

    public final String getName() {
        return this.name;
    }
}
