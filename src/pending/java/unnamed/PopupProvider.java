/*
 * Abstract source of a ListPopup; each subclass decides what getPopup returns.
 */
package unnamed;

public abstract class PopupProvider {
    public abstract ListPopup getPopup();
}
