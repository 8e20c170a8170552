/*
 * Named list of shapes with a closed flag; create builds a ShapeContentGroup for a drawable and
 * layer, passing this group along as its source.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ShapeGroup implements RequestFactory {
    public final String name;
    public final List shapes;
    public final boolean closed;

    public ShapeGroup(String name, List shapes, boolean closed) {
        this.name = name;
        this.shapes = shapes;
        this.closed = closed;
    }

    @Override
    public final StateListener3 create(LottieDrawable drawable, BaseLayer layer) {
        return new ShapeContentGroup(drawable, layer, this);
    }

    @Override
    public final String toString() {
        List shapes = this.shapes;
        StringBuilder builder = new StringBuilder("ShapeGroup{name='");
        builder.append(this.name);
        builder.append("' Shapes: ");
        // shapes must not be null, or toString throws NullPointerException, and closed is left out
        // of the text.
        builder.append(Arrays.toString(shapes.toArray()));
        builder.append("}");
        return builder.toString();
    }
}
