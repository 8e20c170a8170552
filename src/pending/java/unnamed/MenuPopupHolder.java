/*
 * Immutable holder that bundles a menu popup window, its ListenerHandle and an int index, all set
 * once in the constructor.
 */
package unnamed;

import androidx.appcompat.widget.MenuPopupWindow;

public final class MenuPopupHolder {

  public final MenuPopupWindow popupWindow;
  public final ListenerHandle listenerHandle;
  public final int index;

  public MenuPopupHolder(MenuPopupWindow popupWindow, ListenerHandle listenerHandle,
                  int index) {
    this.popupWindow = popupWindow;
    this.listenerHandle = listenerHandle;
    this.index = index;
  }
}
