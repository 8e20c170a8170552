package unnamed;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableAttrs2 {

    /** Two-entry attribute set. */
    public static final int[] attrsShort = {2130903562, 2130904032};

    /** Seven-entry attribute set, starting with a framework attribute. */
    public static final int[] attrsFull = {
            16842931, 2130903573, 2130903574, 2130903575, 2130903620, 2130903629, 2130903630
    };
}
