/*
 * Static passthroughs to ViewConfiguration's device-, axis- and source-aware fling limits,
 * returning the scaled maximum and minimum velocity unchanged.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class FlingVelocityCompat {
    public static int maxFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
    }

    public static int minFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
    }
}
