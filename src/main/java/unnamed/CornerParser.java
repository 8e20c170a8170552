package unnamed;

import java.util.Map;

/**
 * A hover area's grid of cells, in dp, from the page's "cell" prop: the cell width (also the
 * column pitch), the cell height, the gap between rows and the column count.
 */
public final class CornerParser {
    public final float cellWidth;
    public final float cellHeight;
    public final float gap;
    public final int columns;

    public CornerParser(float cellWidth, float cellHeight, float gap, int columns) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.gap = gap;
        this.columns = columns;
    }

    /**
     * Null unless the value is a map whose width, height and columns are positive numbers; a
     * missing or negative gap counts as 0.
     */
    public static CornerParser parse(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        Map map = (Map) value;
        float width = CommonUtils3.toFloat(map.get("width"), 0.0f);
        float height = CommonUtils3.toFloat(map.get("height"), 0.0f);
        int columns = (int) CommonUtils3.toFloat(map.get("columns"), 0.0f);
        if (!(width > 0.0f) || !(height > 0.0f) || columns <= 0) {
            return null;
        }
        return new CornerParser(width, height, Math.max(0.0f, CommonUtils3.toFloat(map.get("gap"), 0.0f)), columns);
    }
}
