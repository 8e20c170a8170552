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

/**
 * Bridges platform WebView callbacks to the game client, always passing the gate instead of the
 * platform WebView, and arms the frame gate on page events.
 */
public final class FrameGateWebViewClient extends WebViewClient {
    public final IGameWebViewClient delegate;
    public final GameWebViewImpl gate;

    public FrameGateWebViewClient(IGameWebViewClient iGameWebViewClient, GameWebViewImpl GameWebViewImpl) {
        this.delegate = iGameWebViewClient;
        this.gate = GameWebViewImpl;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        GameWebViewImpl GameWebViewImpl = this.gate;
        this.delegate.onPageFinished(GameWebViewImpl, str);
        if (GameWebViewImpl == null) {
            GameWebViewImpl = null;
        }
        if (GameWebViewImpl != null) {
            int i = GameWebViewImpl.hostId;
            int i2 = GameWebViewImpl.generation;
            int i3 = GameWebViewImpl.documentId;
            int i4 = GameWebViewImpl.drawn;
            Log.i("NshGame", "frame_gate:page_finished:host=" + i + ",gen=" + i2 + ",document=" + i3 + ",drawn=" + i4);
            EventBus.post(new FrameGateArmAction(false, "page_finished"));
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        GameWebViewImpl GameWebViewImpl = this.gate;
        this.delegate.onPageStarted(GameWebViewImpl, str);
        if (GameWebViewImpl == null) {
            GameWebViewImpl = null;
        }
        if (GameWebViewImpl != null) {
            // The arm action is dispatched before documentId rises, once per page start.
            EventBus.post(new FrameGateArmAction(false, "page_started"));
            GameWebViewImpl.documentId++;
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
        // A missing request or URL reaches the delegate as a null URL.
        return this.delegate.shouldOverrideUrlLoading(this.gate, (webResourceRequest == null || (url = webResourceRequest.getUrl()) == null) ? null : url.toString());
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return this.delegate.shouldOverrideUrlLoading(this.gate, str);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        GameWebViewImpl gameWebViewImpl = this.gate;
        GameWebViewImpl gameWebViewImpl2 = gameWebViewImpl;
        if (gameWebViewImpl2 == null) {
            gameWebViewImpl2 = null;
        }
        if (gameWebViewImpl2 != null) {
            gameWebViewImpl2.reportMainFrameError(i);
        }
        Object host;
        // A null URL, a URL without a host, or a parse exception all log an empty host.
        if (str2 != null) {
            try {
                host = Uri.parse(str2).getHost();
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
        Log.w("NshGame", "webview_main_frame_error:code=" + i + ",host=" + (String) (!(host instanceof Result.Failure) ? host : ""));
        this.delegate.onReceivedError(this.gate, i, str, str2);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        if (httpAuthHandler != null) {
            // Every HTTP auth challenge is cancelled, so no credentials are ever supplied.
            httpAuthHandler.cancel();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // With no request the error counts as main-frame; with no response the status is 0.
        boolean isForMainFrame = webResourceRequest != null ? webResourceRequest.isForMainFrame() : true;
        Uri url2;
        String url = (webResourceRequest == null || (url2 = webResourceRequest.getUrl()) == null) ? null : url2.toString();
        this.delegate.onReceivedHttpError(this.gate, url, isForMainFrame, webResourceResponse != null ? webResourceResponse.getStatusCode() : 0);
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        GameWebViewImpl GameWebViewImpl = this.gate;
        GameWebViewImpl gameWebViewImpl = GameWebViewImpl;
        if (gameWebViewImpl == null) {
            gameWebViewImpl = null;
        }
        if (gameWebViewImpl != null) {
            // A lost render process is reported to the gate and the delegate as error code -1.
            gameWebViewImpl.reportMainFrameError(-1);
        }
        if (webView != null) {
            try {
                ViewParent parent = webView.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    // The view is detached from its parent before destroy, so the layout drops it
                    // first.
                    viewGroup.removeView(webView);
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        this.delegate.onReceivedError(GameWebViewImpl, -1, "render process gone", null);
        try {
            GameWebViewImpl.destroy();
        } catch (Throwable th2) {
            ResultKt.createFailure(th2);
        }
        // Returning true tells the system the renderer crash was handled, so the app process is
        // not killed; this WebView must not be used again.
        return true;
    }
}
