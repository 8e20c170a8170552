package unnamed;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.webkit.WebSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the WebView provider the web game runtimes run in, once per process, when the main thread
 * is next idle after the page's first screen, so that the first launch does not pay for it.
 */
public final class GameWarmup {
    private static final AtomicBoolean prepared = new AtomicBoolean(false);

    private GameWarmup() {
    }

    public static void prepare(Context context) {
        if (!prepared.compareAndSet(false, true)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final MessageQueue.IdleHandler warm = () -> {
            try {
                WebSettings.getDefaultUserAgent(appContext);
            } catch (RuntimeException ignored) {
                // No WebView on this device: the launch reports that itself.
            }
            return false;
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(warm);
        } else {
            Looper.getMainLooper().getQueue().addIdleHandler(warm);
        }
    }
}
