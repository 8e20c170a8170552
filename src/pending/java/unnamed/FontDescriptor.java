/*
 * Holds a font weight, boxed so it may be null, together with a FontStyleSpec, and passes 0 to the
 * ErrorFactory constructor.
 */
package unnamed;

public final class FontDescriptor extends ErrorFactory {
    public final Long weight;
    public final FontStyleSpec style;

    public FontDescriptor(Long weight, FontStyleSpec style) {
        super(0);
        this.weight = weight;
        this.style = style;
    }
}
