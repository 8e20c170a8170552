package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * The API 33 back registration that the nsh modal host makes (the whole helper waits in pending on
 * the instant-game page types).
 */
public abstract class ParcelCompat {
    public static final void registerNshBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback backInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backInvokedCallback);
    }
}
