package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The H5 capability probe, posted to the main looper while the gate's worker waits on the latch:
 * a throwaway WebView runs H5CapabilityGate's probe script on a blank page, and the script's
 * answer goes to WasmCapabilityCallback, which stores what it reports, opens the latch and runs the
 * cleanup. The WebView is kept in webViewRef so the cleanup (which destroys it once) also runs when
 * the wait times out first. kind is the variant the gate posts (2).
 */
public final class ProbeRunnable implements Runnable {
    private final AtomicBoolean timedOut;
    private final Context context;
    private final AtomicReference webViewRef;
    private final AdDispatch cleanup;
    private final CountDownLatch latch;
    private final AtomicReference resultRef;

    public ProbeRunnable(AtomicBoolean timedOut, Context context, AtomicReference webViewRef, AdDispatch cleanup,
            CountDownLatch latch, AtomicReference resultRef, int kind) {
        this.timedOut = timedOut;
        this.context = context;
        this.webViewRef = webViewRef;
        this.cleanup = cleanup;
        this.latch = latch;
        this.resultRef = resultRef;
    }

    @Override
    public void run() {
        // The worker gave up already: no WebView is made.
        if (timedOut.get()) {
            return;
        }
        try {
            WebView webView = new WebView(context);
            webViewRef.set(webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.evaluateJavascript(H5CapabilityGate.CAPABILITY_PROBE_SCRIPT,
                            new WasmCapabilityCallback(resultRef, latch, cleanup));
                }
            });
            webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
        } catch (Throwable error) {
            // No WebView on this device: the latch opens with no result, so the gate's default applies.
            new WasmCapabilityCallback(resultRef, latch, cleanup).onReceiveValue(null);
        }
    }
}
