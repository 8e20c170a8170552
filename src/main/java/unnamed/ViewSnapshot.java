package unnamed;

/**
 * The game web view's state when its page finished loading (visibility, alpha, size, hardware
 * acceleration, layer type, scroll position), taken before the page's own callback runs; the page
 * load report carries it beside the page's DOM state.
 */
public final class ViewSnapshot {
    public final int visibility;
    public final float alpha;
    public final int width;
    public final int height;
    public final boolean hardwareAccelerated;
    public final int layerType;
    public final int scrollX;
    public final int scrollY;

    public ViewSnapshot(int visibility, float alpha, int width, int height, boolean hardwareAccelerated, int layerType, int scrollX, int scrollY) {
        this.visibility = visibility;
        this.alpha = alpha;
        this.width = width;
        this.height = height;
        this.hardwareAccelerated = hardwareAccelerated;
        this.layerType = layerType;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public String toString() {
        return "ViewSnapshot(visibility=" + visibility + ", alpha=" + alpha + ", width=" + width + ", height=" + height
                + ", hardwareAccelerated=" + hardwareAccelerated + ", layerType=" + layerType + ", scrollX=" + scrollX
                + ", scrollY=" + scrollY + ")";
    }
}
