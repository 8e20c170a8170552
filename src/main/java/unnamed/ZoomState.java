package unnamed;

/**
 * Where the page wants the one-click sign-in card's two link buttons ("游戏", "排行榜"), in dp
 * screen coordinates: zoomRatio and maxZoom are the left and top, linearZoom the width the two
 * share and minZoom their height (OneClickAuthLayout places them; AliyunOneClickLogin passes it on
 * with the request).
 */
public final class ZoomState {
    public final float zoomRatio;
    public final float maxZoom;
    public final float linearZoom;
    public final float minZoom;

    public ZoomState(float left, float top, float width, float height) {
        this.zoomRatio = left;
        this.maxZoom = top;
        this.linearZoom = width;
        this.minZoom = height;
    }

    /**
     * A page's {x, y, width, height} map in dp; null unless all four are numbers. A hover area
     * reads its grid's offset in a cell from it ("grid").
     */
    public static ZoomState parseBounds(Object value) {
        if (!(value instanceof java.util.Map)) {
            return null;
        }
        java.util.Map map = (java.util.Map) value;
        Object x = map.get("x");
        Object y = map.get("y");
        Object width = map.get("width");
        Object height = map.get("height");
        if (!(x instanceof Number) || !(y instanceof Number) || !(width instanceof Number) || !(height instanceof Number)) {
            return null;
        }
        return new ZoomState(((Number) x).floatValue(), ((Number) y).floatValue(), ((Number) width).floatValue(), ((Number) height).floatValue());
    }
}
