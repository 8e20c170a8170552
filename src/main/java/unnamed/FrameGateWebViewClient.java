/*
 * Adapts platform WebView callbacks to an IGameWebViewClient, and every delegate call receives the
 * GameWebViewImpl gate instead of the platform WebView. Page start and page finish also post a
 * FrameGateArmAction on EventBus. Page start then raises the gate's documentId, while page finish
 * logs the gate's hostId, generation, documentId and drawn values. Errors from onReceivedError and
 * a lost render process are reported to the gate before the delegate hears of them, and a lost
 * render process also detaches and destroys the view. HTTP auth challenges are cancelled and no
 * request is intercepted.
 */
package unnamed;

import kotlin.Result;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient;
import kotlin.ResultKt;

public final class FrameGateWebViewClient extends WebViewClient {
    public final IGameWebViewClient delegate;
    /**
     * Passed to the delegate in place of the platform WebView and holds the frame-gate counters;
     * when it is null, the logging, arm events and gate error reports are skipped.
     */
    public final GameWebViewImpl gate;

    public FrameGateWebViewClient(IGameWebViewClient delegate, GameWebViewImpl gate) {
        this.delegate = delegate;
        this.gate = gate;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        GameWebViewImpl gate = this.gate;
        this.delegate.onPageFinished(gate, url);
        if (gate == null) {
            gate = null;
        }
        if (gate != null) {
            int hostId = gate.hostId;
            int generation = gate.generation;
            int documentId = gate.documentId;
            int drawn = gate.drawn;
            Log.i("NshGame", "frame_gate:page_finished:host=" + hostId + ",gen=" + generation + ",document=" + documentId + ",drawn=" + drawn);
            // Unlike page start, finishing leaves documentId unchanged.
            EventBus.post(new FrameGateArmAction(false, "page_finished"));
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        GameWebViewImpl gate = this.gate;
        this.delegate.onPageStarted(gate, url);
        if (gate == null) {
            gate = null;
        }
        if (gate != null) {
            // The arm action is dispatched before documentId rises, once per page start.
            EventBus.post(new FrameGateArmAction(false, "page_started"));
            gate.documentId++;
        }
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning null lets the WebView load every resource itself.
        return null;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url;
        // The request is reduced to its URL string, or to null when the request or its URL is
        // missing; a true result from the delegate stops WebView from loading that URL.
        return this.delegate.shouldOverrideUrlLoading(this.gate, (webResourceRequest == null || (url = webResourceRequest.getUrl()) == null) ? null : url.toString());
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return this.delegate.shouldOverrideUrlLoading(this.gate, url);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        GameWebViewImpl gameWebViewImpl = this.gate;
        GameWebViewImpl gameWebViewImpl2 = gameWebViewImpl;
        if (gameWebViewImpl2 == null) {
            gameWebViewImpl2 = null;
        }
        if (gameWebViewImpl2 != null) {
            gameWebViewImpl2.reportMainFrameError(errorCode);
        }
        Object host;
        // A null URL or a null host becomes an empty string, and a parse that throws is captured
        // as a Kotlin Result failure instead of escaping the callback.
        if (failingUrl != null) {
            try {
                host = Uri.parse(failingUrl).getHost();
                if (host == null) {
                    host = "";
                }
            } catch (Throwable th) {
                host = ResultKt.createFailure(th);
            }
        } else {
            host = "";
        }
        // a host that could not be parsed is logged as empty
        Log.w("NshGame", "webview_main_frame_error:code=" + errorCode + ",host=" + (String) (!(host instanceof Result.Failure) ? host : ""));
        this.delegate.onReceivedError(this.gate, errorCode, description, failingUrl);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        if (httpAuthHandler != null) {
            // Every credential challenge is refused, so nothing is sent for HTTP authentication; a
            // null handler is ignored.
            httpAuthHandler.cancel();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // With no request, the error counts as main-frame with a null URL; a missing response is
        // reported as status 0.
        boolean isForMainFrame = webResourceRequest != null ? webResourceRequest.isForMainFrame() : true;
        Uri url2;
        String url = (webResourceRequest == null || (url2 = webResourceRequest.getUrl()) == null) ? null : url2.toString();
        this.delegate.onReceivedHttpError(this.gate, url, isForMainFrame, webResourceResponse != null ? webResourceResponse.getStatusCode() : 0);
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        GameWebViewImpl gate = this.gate;
        GameWebViewImpl gameWebViewImpl = gate;
        if (gameWebViewImpl == null) {
            gameWebViewImpl = null;
        }
        if (gameWebViewImpl != null) {
            gameWebViewImpl.reportMainFrameError(-1);
        }
        if (webView != null) {
            try {
                ViewParent parent = webView.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    // Failures while detaching are swallowed so the delegate call and destroy
                    // still run.
                    viewGroup.removeView(webView);
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        this.delegate.onReceivedError(gate, -1, "render process gone", null);
        try {
            gate.destroy();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        // Returning true tells WebView that the lost renderer was handled, so the app process is
        // not killed.
        return true;
    }
}
