/*
 * Exposes twelve attribute resource ids as one shared static array, in a fixed order.
 */
package unnamed;

// Styleable attribute ids.
public abstract class ThemeAttrs {
    public static final int[] attrIds = {16842948, 16842987, 16842993, 2130903445, 2130903446, 2130903447, 2130903448, 2130903449, 2130903572, 2130903889, 2130903945, 2130904016};
}
