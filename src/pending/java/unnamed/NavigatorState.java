/*
 * Base for navigators: subclasses navigate, expose the current entry and report whether the back
 * stack is empty. Saving state returns null and restoring it does nothing unless a subclass
 * overrides them.
 */
package unnamed;

import android.os.Bundle;

public abstract class NavigatorState {

    public abstract Destination navigateTo(Destination destination, Bundle args, NavigationOptions navOptions);

    public abstract Destination getCurrentEntry();

    public abstract boolean isBackStackEmpty();

    public Bundle saveState() {
        return null;
    }

    public void restoreState(Bundle savedState) {
        return;
    }
}
