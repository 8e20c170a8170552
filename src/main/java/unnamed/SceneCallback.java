/*
 * Forwards each attribution change's list of views to the full-screen ad activity it was built
 * with, which takes them as its new provider views.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionChangeListener;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.util.List;

/** Kind 0: a full-screen ad page hears that its provider views changed. */
public final class SceneCallback implements AttributionChangeListener {
    public final int kind;
    public final BaseAdActivity activity;

    public SceneCallback(int kind, BaseAdActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onAttributionChanged(List<View> views) {
        // The list is handed on unchanged, on the thread that calls the listener.
        activity.onProviderViewsChanged(views);
    }
}
