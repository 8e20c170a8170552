package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

/**
 * Lifecycle hooks of a view model: one method a lifecycle event, and onAny for every event.
 */
public interface LifecycleCallbacks extends LifecycleObserver {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onAny(LifecycleOwner owner, Lifecycle.Event event);
}
