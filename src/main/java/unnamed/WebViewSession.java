package unnamed;

import android.app.Dialog;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

/**
 * readyLatch opens once. startTime and done are volatile for cross-thread reads, but the other
 * fields are not.
 */
public final class WebViewSession {
    public final CountDownLatch readyLatch;
    public volatile long startTime;
    public volatile boolean done;
    public SessionCallback callback;
    public Dialog dialog;
    public WebView webView;
    // Why the session ended, when a step failed; the session's callback reports it.
    public ApiException2 error;

    public WebViewSession(long startTime) {
        this.readyLatch = new CountDownLatch(1);
        this.startTime = startTime;
    }
}
