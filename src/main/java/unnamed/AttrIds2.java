/*
 * Holds one shared two-element int array as a public static constant.
 */
package unnamed;

public abstract class AttrIds2 {
    public static final int[] attrIds = new int[]{2130903523, 2130903899};
}
