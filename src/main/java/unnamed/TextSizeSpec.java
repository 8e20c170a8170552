/*
 * Immutable label with a width and a height; the constructor takes width before height.
 */
package unnamed;

public final class TextSizeSpec {
    public final float height;
    public final float width;
    public final String label;

    public TextSizeSpec(String label, float width, float height) {
        this.label = label;
        this.height = height;
        this.width = width;
    }
}
