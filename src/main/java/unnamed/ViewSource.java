/*
 * Abstract source that supplies views by integer index and reports readiness.
 */
package unnamed;

import android.view.View;

public abstract class ViewSource {
    public abstract View getView(int i);

    public abstract boolean isReady();
}
