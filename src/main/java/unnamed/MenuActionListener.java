package unnamed;

import android.view.View;

/** The menu button's two halves: kind 0 opens the menu, kind 1 is the close button. */
public final class MenuActionListener implements View.OnClickListener {
    public final MenuController menu;
    public final int kind;

    public MenuActionListener(MenuController menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            menu.showMenu();
        } else {
            menu.onClickExit();
        }
    }
}
