/*
 * Static helpers that create named RenderNode objects and forward single calls to RenderNode,
 * RecordingCanvas and Window, so callers can build a small glass-style drawing out of one-line
 * steps. The node factories only differ in the debug name they pass. The drawing helpers use fixed
 * coordinates that fit inside the 64 by 64 bounds set by setBounds64. These helpers do not order
 * themselves: the caller decides when to save, clip, fill and draw on a recording canvas, and when
 * to position, scale, translate or pivot a node.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.view.Window;

public abstract class GlassRenderNodes {
    public static RenderNode createGlassThumbNode() {
        return new RenderNode("glassThumb");
    }

    public static RenderNode createGlassThumbRawNode() {
        return new RenderNode("glassThumbRaw");
    }

    public static RenderNode createGlassBarNode() {
        return new RenderNode("glassBar");
    }

    public static RenderNode createGlassItemsNode() {
        return new RenderNode("glassItems");
    }

    public static RenderNode createGlassItemsThumbNode() {
        return new RenderNode("glassItemsThumb");
    }

    public static RenderNode createGlassThumbMaterialNode() {
        return new RenderNode("glassThumbMaterial");
    }

    public static RenderNode createGlassThumbSrcNode() {
        return new RenderNode("glassThumbSrc");
    }

    /**
     * Marks the node as drawing overlapping content, which affects how RenderNode composites it
     * when alpha is applied.
     */
    public static void setOverlappingRendering(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(true);
    }

    public static void setPivotX(RenderNode renderNode, float value) {
        renderNode.setPivotX(value);
    }

    public static void enforceNavBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static void scaleX(RenderNode node, float v) {
        node.setScaleX(v);
    }

    public static void translateX(RenderNode node, float v) {
        node.setTranslationX(v);
    }

    public static void translateY(RenderNode node, float v) {
        node.setTranslationY(v);
    }

    public static void resetTranslationX(RenderNode node) {
        node.setTranslationX(0.0f);
    }

    public static void resetTranslationY(RenderNode node) {
        node.setTranslationY(0.0f);
    }

    /**
     * Places the node at (0,0) with a 64 by 64 size; drawLeftBar and drawRightBar are laid out
     * inside this square.
     */
    public static void setBounds64(RenderNode node) {
        node.setPosition(0, 0, 64, 64);
    }

    /**
     * A 1 by 1 node; anything drawn outside that unit square lies beyond the node's bounds.
     */
    public static void setUnitBounds(RenderNode node) {
        node.setPosition(0, 0, 1, 1);
    }

    public static void saveCanvas(RecordingCanvas recordingCanvas) {
        recordingCanvas.save();
    }

    /**
     * A colour of -1 is 0xFFFFFFFF as an ARGB int, which is opaque white filling the whole current
     * clip.
     */
    public static void fillWhite(RecordingCanvas recordingCanvas) {
        recordingCanvas.drawColor(-1);
    }

    public static void clipToPath(RecordingCanvas recordingCanvas, Path path) {
        recordingCanvas.clipPath(path);
    }

    /**
     * Draws a bar 20 wide and 48 tall, from x 8 to 28 and y 8 to 56, inside the 64 by 64 bounds.
     */
    public static void drawLeftBar(RecordingCanvas recordingCanvas, Paint paint) {
        recordingCanvas.drawRect(8.0f, 8.0f, 28.0f, 56.0f, paint);
    }

    /**
     * Mirrors drawLeftBar, from x 36 to 56; together the two bars leave an 8-pixel gap from x 28
     * to 36 and an 8-pixel margin on every side.
     */
    public static void drawRightBar(RecordingCanvas recordingCanvas, Paint paint) {
        recordingCanvas.drawRect(36.0f, 8.0f, 56.0f, 56.0f, paint);
    }

    public static void setPivotY(RenderNode renderNode, float value) {
        renderNode.setPivotY(value);
    }

    public static void fillBackground(RecordingCanvas recordingCanvas) {
        recordingCanvas.drawColor(-1250068);
    }

    public static void scaleY(RenderNode node, float v) {
        node.setScaleY(v);
    }
}
