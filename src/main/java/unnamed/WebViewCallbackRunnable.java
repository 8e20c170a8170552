/*
 * Deferred call into a WebCreativeView that carries a code, a web view and a script. When run, it
 * dispatches them to one of two callbacks.
 */
package unnamed;

import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.web.WebCreativeView;

public final class WebViewCallbackRunnable implements Runnable {
    public final int code;
    public final WebCreativeView callback;
    public final WebView webView;
    public final String script;
    /**
     * 0 selects dispatchShake. Any other value selects onProbeResponse.
     */
    public final int action;

    /**
     * The trailing parameter i becomes action.
     */
    public WebViewCallbackRunnable(WebCreativeView callback, int code, WebView webView, String script, int i) {
        this.action = i;
        this.callback = callback;
        this.code = code;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.callback.dispatchShake(this.code, this.webView, this.script);
                break;
            default:
                this.callback.onProbeResponse(this.code, this.webView, this.script);
                break;
        }
    }
}
