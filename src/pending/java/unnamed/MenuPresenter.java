/*
 * Contract for an object that works with a menu: it is set up for a menu, updates views, and is
 * told when a sub-menu is selected or a menu closes. It expands or collapses item action views and
 * saves or restores its state as a Parcelable.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface MenuPresenter {

    void initForMenu(Context context, ListenerHandle menu);

    void updateMenuView(boolean cleared);

    void setCallback(PresenterCallback cb);

    boolean onSubMenuSelected(SubMenuModel subMenu);

    void onCloseMenu(ListenerHandle menu, boolean allMenusAreClosing);

    boolean flagActionItems();

    boolean expandItemActionView(ListenerHandle menu, ItemRecord item);

    boolean collapseItemActionView(ListenerHandle menu, ItemRecord item);

    int getId();

    Parcelable onSaveInstanceState();

    void onRestoreInstanceState(Parcelable state);
}
