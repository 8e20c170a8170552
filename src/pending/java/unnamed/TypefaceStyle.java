/*
 * Three shared instances, SANS_SERIF, SERIF and MONOSPACE, all built through the same constructor,
 * which passes 0 to the parent.
 */
package unnamed;

public final class TypefaceStyle extends ErrorFactory {
    public static final TypefaceStyle SANS_SERIF = new TypefaceStyle();
    public static final TypefaceStyle SERIF = new TypefaceStyle();
    public static final TypefaceStyle MONOSPACE = new TypefaceStyle();

    public TypefaceStyle() {
        super(0);
    }
}
