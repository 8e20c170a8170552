/*
 * Handles menu clicks in two modes. Kind 0 reflectively invokes a Method on a target object. Kind
 * 1 forwards to a wrapped listener with the item converted through a BaseMenuWrapper.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public static final Class[] PARAMETER_TYPES = {MenuItem.class};
    public Object target;
    public Object handle;

    /**
     * Kind 0 leaves target and handle null. They must be set to the receiver and its Method before
     * any click arrives.
     */
    public MenuItemClickHandler() {
        this.kind = 0;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 0:
                Object t = this.target;
                Method m = (Method) this.handle;
                try {
                    // A handler that returns boolean decides the result. Any other return type
                    // counts as handled.
                    if (m.getReturnType() == Boolean.TYPE) {
                        return (Boolean) m.invoke(t, item);
                    }
                    m.invoke(t, item);
                    return true;
                } catch (Exception e) {
                    // Reflection and invocation failures are rethrown unchecked, so they propagate
                    // out of the click callback.
                    throw new RuntimeException(e);
                }
            default:
                // The listener gets the wrapper's item for this MenuItem instead of the raw one.
                return ((MenuItem.OnMenuItemClickListener) this.target).onMenuItemClick(((BaseMenuWrapper) this.handle).getMenuItemWrapper(item));
        }
    }

    public MenuItemClickHandler(BaseMenuWrapper handle, MenuItem.OnMenuItemClickListener target) {
        this.kind = 1;
        this.handle = handle;
        this.target = target;
    }
}
