/*
 * Calls the listener's onSettingsChanged for each change notification on one URI, ignoring
 * selfChange. Notifications start after register and stop after unregister, and the handler given
 * to super picks the thread onChange runs on.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {

    public final SettingsListener listener;
    public final ContentResolver resolver;
    public final Uri uri;

    public SettingsObserver(SettingsListener listener, Handler handler,
            ContentResolver resolver, Uri uri) {
        super(handler);
        this.listener = listener;
        this.resolver = resolver;
        this.uri = uri;
    }

    public void register() {
        // false: changes to descendant URIs are not reported.
        resolver.registerContentObserver(uri, false, this);
    }

    public void unregister() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        listener.onSettingsChanged();
    }
}
