/*
 * Forwards each content change, including self-caused ones, to a listener.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public final ContentChangeListener listener;

    public ContentChangeObserver(ContentChangeListener listener) {
        // new Handler() binds to the constructing thread's Looper, so onChange runs on that
        // thread, which must have a Looper.
        super(new Handler());
        this.listener = listener;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        listener.onContentChanged();
    }
}
