/*
 * When a context becomes available, calls androidx.activity.b.b with the stored activity; the
 * context argument itself is ignored.
 */
package unnamed;

import android.content.Context;

public final class ActivityContextListener implements ho2 {
    public final androidx.activity.b activity;

    public ActivityContextListener(androidx.activity.b activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        androidx.activity.b.b(this.activity);
    }
}
