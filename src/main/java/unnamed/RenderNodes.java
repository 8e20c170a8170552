/*
 * Static helpers around the Android RenderNode and AudioAttributes APIs. They provide factories
 * for named render nodes, size nodes and canvas clips to a box anchored at the origin, and apply
 * two AudioAttributes.Builder settings. These platform calls were added in API 29, so callers must
 * reach them only on such devices.
 */
package unnamed;

import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.media.AudioAttributes;

public abstract class RenderNodes {
    /**
     * Clips to (0, 0, width, height), so anything drawn beyond the given size is cut off.
     */
    public static void clipCanvasRect(RecordingCanvas canvas, int width, int height) {
        canvas.clipRect(0, 0, width, height);
    }

    public static RenderNode createClipNode() {
        return new RenderNode("nsh-clip");
    }

    public static RenderNode createGlassMaterialNode() {
        return new RenderNode("glassMaterial");
    }

    public static RenderNode createGlassRawNode() {
        return new RenderNode("glassRaw");
    }

    public static RenderNode createGlassWarmBlurNode() {
        return new RenderNode("glassWarmBlur");
    }

    public static RenderNode createGlassWarmContentNode() {
        return new RenderNode("glassWarmContent");
    }

    public static RenderNode createGlassWarmItemsNode() {
        return new RenderNode("glassWarmItems");
    }

    public static RenderNode createGlassWarmThumbNode() {
        return new RenderNode("glassWarmThumb");
    }

    public static void muteHapticChannels(AudioAttributes.Builder builder) {
        builder.setHapticChannelsMuted(true);
    }

    public static void prepare() {
    }

    public static void setCapturePolicy(AudioAttributes.Builder builder) {
        // Lets any app capture audio that is played with these attributes.
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    /**
     * The node covers width by height pixels from its parent's origin; a 100 by 50 call gives the
     * rectangle (0, 0, 100, 50).
     */
    public static void setNodePosition(RenderNode node, int width, int height) {
        node.setPosition(0, 0, width, height);
    }
}
