/*
 * Implements every Application.ActivityLifecycleCallbacks hook with a body that only checks its
 * non-null parameters. The saved-state bundle in onActivityCreated may be null and is not checked.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

// Subclasses override only the lifecycle hooks they care about.
public abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NotNull Activity activity, @org.jetbrains.annotations.Nullable Bundle bundle) {
        // Subclass overrides that call super keep this null check on the activity.
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
        NullChecks.checkParameterNotNull(activity, "activity");
        // Both arguments are required here: the activity and the bundle the state is saved into.
        NullChecks.checkParameterNotNull(outState, "outState");
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
        NullChecks.checkParameterNotNull(activity, "activity");
    }
}
