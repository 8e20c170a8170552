package unnamed;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Loads the system WebView's engine on a background thread before the game's WebView is made,
 * so that the first WebView does not pay for it on the main thread.
 */
public final class JsPrewarmRunnable implements Runnable {
    public final Context context;
    public final int kind;

    public JsPrewarmRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            // A device without a usable WebView fails later, where the WebView is made.
            ContainerLog.channel.w("JsPrewarm", "WebView prewarm failed", t);
        }
    }
}
