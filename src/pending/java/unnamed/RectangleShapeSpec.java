/*
 * Describes a named shape whose kind is fixed by the constructor used: 0 for the constructor
 * taking a u9 position and m9 size, 1 for the one taking an n9 position and s9 size. a() builds a
 * p03 for kind 0 and a z23 otherwise, passing this spec to it. size is typed Object because the
 * two constructors store different types in it.
 */
package unnamed;

public final class RectangleShapeSpec implements c50 {
    public final int kind;
    public final n9 color;
    public final boolean clipToBounds;
    public final Object size;
    public final u9 position;
    public final String name;

    public RectangleShapeSpec(String str, n9 color, n9 position, s9 size, boolean z) {
        this.kind = 1;
        this.name = str;
        this.color = color;
        this.position = position;
        this.size = size;
        this.clipToBounds = z;
    }

    public RectangleShapeSpec(String str, u9 position, m9 size, n9 color, boolean z) {
        this.kind = 0;
        this.name = str;
        this.position = position;
        this.size = size;
        this.color = color;
        this.clipToBounds = z;
    }

    @Override
    public final r40 a(d62 drawable, vl layer) {
        switch (this.kind) {
            case 0:
                return new p03(drawable, layer, this);
            default:
                return new z23(drawable, layer, this);
        }
    }

    @Override
    public String toString() {
        // Only kind 0 gets the custom text; its cast of size to u9 requires the stored size to be
        // a u9.
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder("RectangleShape{position=");
                sb.append(this.position);
                sb.append(", size=");
                sb.append((u9) this.size);
                sb.append("}");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
