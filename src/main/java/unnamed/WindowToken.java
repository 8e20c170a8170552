/*
 * Wraps a ViewGroup's WindowId so that tokens compare equal and hash alike whenever they carry
 * equal window ids.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.WindowId;

public final class WindowToken {
    public final WindowId windowId;

    public WindowToken(ViewGroup viewGroup) {
        this.windowId = viewGroup.getWindowId();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowToken && ((WindowToken) other).windowId.equals(windowId);
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
