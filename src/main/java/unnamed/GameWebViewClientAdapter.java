package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient;

/**
 * Passes a game WebView's page events to the game's client, with the wrapper as the view. A main
 * frame error is also recorded on the wrapper for the frame gate.
 */
public final class GameWebViewClientAdapter extends WebViewClient {
    public final IGameWebViewClient client;
    public final GameWebViewImpl view;

    public GameWebViewClientAdapter(IGameWebViewClient client, GameWebViewImpl view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return client.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        client.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        int code = error.getErrorCode();
        if (request.isForMainFrame()) {
            view.reportMainFrameError(code);
        }
        client.onReceivedError(view, code, String.valueOf(error.getDescription()), request.getUrl().toString());
    }

    /** isSameHost: the failing request goes to the host of the page shown. */
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        String url = request.getUrl().toString();
        String pageUrl = webView.getUrl();
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        boolean sameHost = pageHost != null && pageHost.equals(request.getUrl().getHost());
        client.onReceivedHttpError(view, url, sameHost, response.getStatusCode());
    }
}
