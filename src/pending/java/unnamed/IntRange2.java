/*
 * Immutable start and end ints with a wrap flag; DEFAULT is 0 to 0 without wrap.
 */
package unnamed;

public final class IntRange2 {
    public static final IntRange2 DEFAULT = new IntRange2(0, 0, false);
    public final boolean wrap;
    public final int start;
    public final int end;

    public IntRange2(int start, int end, boolean wrap) {
        this.wrap = wrap;
        this.start = start;
        this.end = end;
    }
}
