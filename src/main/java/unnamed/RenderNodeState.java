package unnamed;

import android.graphics.RenderNode;

/**
 * Render node property resets the glass tab bar applies before each thumb frame.
 */
public abstract class RenderNodeState {
    // Back to a node's default, fully opaque alpha.
    public static void resetAlpha(RenderNode node) {
        node.setAlpha(1.0f);
    }
}
