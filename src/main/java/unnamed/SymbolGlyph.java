package unnamed;

/**
 * One catalog entry of LiteGlyphs: a symbol name, the drawable that draws it, its size factor
 * against the nominal glyph size, and the weight it is pinned to (null: any weight).
 */
public final class SymbolGlyph {
    public final String name;
    public final float scale;
    public final int drawableRes;
    public final String variant;

    public SymbolGlyph(String name, float scale, int drawableRes, String variant) {
        this.name = name;
        this.scale = scale;
        this.drawableRes = drawableRes;
        this.variant = variant;
    }
}
