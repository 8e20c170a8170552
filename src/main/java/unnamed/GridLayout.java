/*
 * Maps a horizontal position to a column index in an evenly spaced grid described by a left
 * offset, a column pitch and a column count. Optional edge strips at both ends of the total width
 * get their own indices. fromMap builds the grid from a loosely typed map and returns null when
 * the input is not a map or its values cannot form a grid.
 */
package unnamed;

import java.util.Map;

public final class GridLayout {
    public final float left;
    public final float pitch;
    public final float width;
    public final float edgeWidth;
    public final int columns;

    public GridLayout(final float left, final float pitch, final float width, final float edgeWidth, final int columns) {
        this.left = left;
        this.pitch = pitch;
        this.columns = columns;
        this.width = width;
        // Capped at half the width so the two edge strips cannot overlap; e.g. width 100 with
        // edgeWidth 80 stores 40.
        this.edgeWidth = Math.min(edgeWidth, width / 2.0f);
    }

    public static GridLayout fromMap(final Object o) {
        GridLayout gridLayout;
        if (o instanceof Map) {
            final Map<String, Object> map = (Map<String, Object>)o;
            final float float1 = ViewComponent.toFloat(map.get("left"));
            final float float2 = ViewComponent.toFloat(map.get("pitch"));
            final int n = (int)ViewComponent.toFloat(map.get("columns"));
            gridLayout = null;
            // Rejects a non-finite left or pitch, a pitch of 0 or less, and a column count below
            // 1; a fractional columns value is truncated first, so 0.9 becomes 0 and is rejected.
            if (!Float.isFinite(float1) || !Float.isFinite(float2) || float2 <= 0.0f || n <= 0) {
                return gridLayout;
            }
            gridLayout = new GridLayout(float1, float2, ViewComponent.toFloat(map.get("width")), ViewComponent.toFloat(map.get("edgeWidth")), n);
        }
        else {
            gridLayout = null;
        }
        return gridLayout;
    }

    // positions inside the edge strips map to the extra indices columns and columns + 1
    public final int columnAt(final float n) {
        int columns;
        if (this.edgeWidth > 0.0f) {
            if (n < this.edgeWidth) {
                return this.columns;
            }
            if (n >= this.width - this.edgeWidth) {
                return this.columns + 1;
            }
            columns = this.columns - 1;
        }
        else {
            columns = this.columns - 1;
        }
        // Clamps into 0..columns-1; e.g. with no edge strips, left 10, pitch 20 and 4 columns,
        // position 75 gives floor(65/20)=3, 200 clamps to 3 and 0 gives floor(-0.5)=-1, raised to
        // 0.
        return Math.max(0, Math.min(columns, (int)Math.floor((n - this.left) / this.pitch)));
    }
}
