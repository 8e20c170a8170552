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
}
