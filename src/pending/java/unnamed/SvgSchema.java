/*
 * Holds two immutable name lists: six attribute names and a single tag, "shapes".
 */
package unnamed;

public abstract class SvgSchema {

    public static final ImmutableList ATTRIBUTE_NAMES =
            ImmutableList.of("ch", "size", "w", "style", "fFamily", "data");

    public static final ImmutableList SHAPE_TAGS = ImmutableList.of("shapes");
}
