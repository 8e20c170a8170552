package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

/**
 * The H5 capability probe, posted to the main looper while the gate's worker waits on the latch:
 * a throwaway WebView runs H5CapabilityGate's probe script on a blank page and stores what it
 * reports. The WebView is kept in webViewRef so the cleanup (which destroys it once) also runs when
 * the wait times out first. kind is the variant the gate posts (2).
 */
public final class ProbeRunnable implements Runnable {
    private final AtomicBoolean timedOut;
    private final Context context;
    private final AtomicReference webViewRef;
    private final Function0 cleanup;
    private final CountDownLatch latch;
    private final AtomicReference resultRef;

    public ProbeRunnable(AtomicBoolean timedOut, Context context, AtomicReference webViewRef, Function0 cleanup,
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
                    view.evaluateJavascript(H5CapabilityGate.CAPABILITY_PROBE_SCRIPT, raw -> finish(raw));
                }
            });
            webView.loadDataWithBaseURL(null, "<html><body></body></html>", "text/html", "utf-8", null);
        } catch (Throwable error) {
            // No WebView on this device: the latch opens with no result, so the gate's default applies.
            finish(null);
        }
    }

    private void finish(String raw) {
        try {
            if (raw != null && !timedOut.get()) {
                // The script returns a JSON string, which evaluateJavascript hands back quoted.
                Object value = new JSONTokener(raw).nextValue();
                JSONObject out = new JSONObject(value instanceof String ? (String) value : String.valueOf(value));
                resultRef.set(new ProbeResult(out.optBoolean("wasm"), out.optBoolean("validate"), out.optBoolean("webgl")));
            }
        } catch (Throwable ignored) {
            // An unreadable answer leaves no result.
        } finally {
            cleanup.invoke();
            latch.countDown();
        }
    }
}
