/*
 * Builds a table from enum ordinals to switch case numbers. Ordinals 0 and 1 map to 1 and 2, but
 * ordinal 3 maps to 3 and ordinal 2 to 4.
 */
package unnamed;

public abstract class OrdinalSwitchMap {
    // Switch-case index for each of the four enum ordinals
    public static final int[] mapping;

    static {
        int[] values = new int[MiscUtils.copySequenceIds(4).length];
        try {
            values[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            values[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            values[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            values[2] = 4;
        } catch (NoSuchFieldError e) {}
        mapping = values;
    }
}
