/*
 * Wraps a MenuLayout call for posting: mode 0 runs applyDefaultPositionDeferred, any other mode
 * runs runRestoreMenu, each on the stored layout.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.ui.menu.MenuLayout;

public final class MenuLayoutRunnable implements Runnable {
    public final int mode;
    public final MenuLayout layout;

    public MenuLayoutRunnable(MenuLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MenuLayout.applyDefaultPositionDeferred(this.layout);
                break;
            default:
                MenuLayout.runRestoreMenu(this.layout);
        }

    }
}
