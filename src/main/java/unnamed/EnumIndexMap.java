/*
 * Builds a lookup table sized by the array that MiscUtils.copySequenceIds(3) returns, setting
 * slots 1 and 2 to their own indices.
 */
package unnamed;

public abstract class EnumIndexMap {
    public static final int[] mapping;


    static {
        int[] indices = new int[MiscUtils.copySequenceIds(3).length];
        try {
            indices[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[2] = 2;
        } catch (NoSuchFieldError e2) {
        }
        mapping = indices;
    }
}
