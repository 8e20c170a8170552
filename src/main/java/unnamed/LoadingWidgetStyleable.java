package unnamed;

public abstract class LoadingWidgetStyleable {
    /**
     * Attribute resource ids. When an array is passed to obtainStyledAttributes, TypedArray
     * indexes follow this order, so entries must not be reordered.
     */
    public static final int[] tabBarAttrs = {
        2130903450
    };
    public static final int[] shapeAttrs = {
        2130903384,
        2130903385,
        2130903386,
        2130903387,
        2130903388,
        2130903389,
        2130903390,
        2130903391,
        2130903392,
        2130903393,
        2130903394,
        2130903395,
        2130903396,
        2130903409,
        2130903413,
        2130903414,
        2130903415,
        2130903416,
        2130903417,
        2130903418,
        2130903420,
        2130903421,
        2130903422,
        2130903659,
        2130903660,
        2130903661,
        2130903662,
        2130903663,
        2130903664,
        2130903885,
        2130903886,
        2130903887,
        2130903888
    };
}
