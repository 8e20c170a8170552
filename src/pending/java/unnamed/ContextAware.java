/*
 * Callback contract for receiving a Context once one becomes available.
 */
package unnamed;

import android.content.Context;

public interface ContextAware {
    public void onContextAvailable(final Context context);
}
