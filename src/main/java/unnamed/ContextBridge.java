/*
 * Subclass of GlassTabBar that adds nothing beyond passing the context to its constructor.
 */
package unnamed;

import android.content.Context;

public final class ContextBridge extends GlassTabBar {
    public ContextBridge(Context context) {
        super(context);
    }
}
