package unnamed;

import java.util.Set;

/**
 * Two small holders under one name, as their callers use it. Built with a kind, it is the one-click
 * page's layout state: the layout that places the page's own views (watcher, while the page is
 * attached) and whether the page is dark (value). Built with names, it is a review-records lookup:
 * the file names the records refer to, and whether the lookup read every record (complete).
 */
public final class LayoutState {
    public Object watcher;
    public boolean value;
    public final Object names;
    public final boolean complete;

    public LayoutState(int kind) {
        this.names = null;
        this.complete = false;
    }

    public LayoutState(Set names, boolean complete) {
        this.names = names;
        this.complete = complete;
    }
}
