package unnamed;

import android.view.View;

/** The H5 menu button's clicks: kind 0 opens the menu, kind 1 is the close button. */
public final class MenuListener implements View.OnClickListener {
    public final GameMenuController menu;
    public final int kind;

    public MenuListener(GameMenuController menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            menu.showMenu();
        } else {
            menu.onClickExit();
        }
    }
}
