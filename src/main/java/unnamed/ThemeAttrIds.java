/*
 * Holds three single-element attribute id arrays, and the first two contain the same id.
 */
package unnamed;

public abstract class ThemeAttrIds {
    public static final int[] enabledAttrIds = new int[]{16842755};
    public static final int[] visibleAttrIds = new int[]{16842755};
    public static final int[] sizeAttrIds = new int[]{2130903342};
}
