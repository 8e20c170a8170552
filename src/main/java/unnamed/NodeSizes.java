/*
 * Sizes a render node to width by height, with its left and top fixed at 0.
 */
package unnamed;

import android.graphics.RenderNode;

/** RenderNode (API 29) sizing. */
public final class NodeSizes {
    private NodeSizes() { }

    public static void setNodePosition(RenderNode node, int width, int height) {
        node.setPosition(0, 0, width, height);
    }
}
