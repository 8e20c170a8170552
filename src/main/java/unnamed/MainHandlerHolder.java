package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, where dialogs shown from other threads are posted.
 */
public final class MainHandlerHolder {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandlerHolder() {
    }
}
