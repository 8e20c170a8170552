package unnamed;

/**
 * Key names of a font entry.
 */
public abstract class FontKeys {
    /**
     * A shared constant holding the four font entry key names, in this order.
     */
    public static final KeyOptions FONT_KEYS = KeyOptions.of("fFamily", "fName", "fStyle", "ascent");
}
