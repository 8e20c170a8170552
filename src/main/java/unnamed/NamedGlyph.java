package unnamed;

/**
 * A glyph LiteGlyphs looks up by the page's svg key before any symbol lookup: the drawable and
 * its size factor at that use site.
 */
public final class NamedGlyph {
    public final String name;
    public final int drawableRes;
    public final float scale;

    public NamedGlyph(String name, int drawableRes, float scale) {
        this.name = name;
        this.drawableRes = drawableRes;
        this.scale = scale;
    }
}
