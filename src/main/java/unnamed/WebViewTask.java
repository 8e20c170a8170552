/*
 * Holds one web load's arguments so the load can be posted as a Runnable, then passes them
 * unchanged to AssetLoader.loadWebView. The latch, WebView array and success flag are shared
 * objects, so whatever loadWebView records in them reaches the code holding the same objects.
 */
package unnamed;

import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.AssetLoader;
import com.tapsdk.tapad.internal.runtime.TaskState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Kind 0: loads a probed web page into a WebView on the main thread. */
public final class WebViewTask implements Runnable {
    public final AssetLoader loader;
    public final CountDownLatch latch;
    public final TaskState state;
    /**
     * An array rather than a WebView field, so a WebView reference can be stored or read through
     * it after construction.
     */
    public final WebView[] webViewRef;
    public final AtomicBoolean success;
    public final String baseUrl;
    public final String html;
    public final int kind;

    public WebViewTask(AssetLoader loader, CountDownLatch latch, TaskState state, WebView[] webViewRef,
                       AtomicBoolean success, String baseUrl, String html, int kind) {
        this.loader = loader;
        this.latch = latch;
        this.state = state;
        this.webViewRef = webViewRef;
        this.success = success;
        this.baseUrl = baseUrl;
        this.html = html;
        this.kind = kind;
    }

    @Override
    public void run() {
        loader.loadWebView(latch, state, webViewRef, success, baseUrl, html);
    }
}
