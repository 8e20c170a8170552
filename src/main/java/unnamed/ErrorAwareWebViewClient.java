/*
 * Routes WebView callbacks into the web page dialog controller's loading, title, back-button and
 * error handling. Callbacks that change controller state do so only when the WebView is the
 * controller's current webView. Navigation is limited by WebPageDialog.isAllowed with the
 * controller's extra host. The controller's loadState carries progress between callbacks:
 * onPageStarted enables it, onReceivedHttpError can absorb up to four 521 responses, and
 * onPageFinished reveals the page only when offset is back at 0. In restricted mode,
 * shouldInterceptRequest blanks all but a fixed set of requests.
 */
package unnamed;

import android.view.View;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.Map;

public final class ErrorAwareWebViewClient extends WebViewClient {
    public final WebPageDialog controller;

    public ErrorAwareWebViewClient(WebPageDialog controller) {
        this.controller = controller;
    }

    /**
     * Matches the header name ignoring case; a null map or no match returns false.
     */
    private static boolean hasJslHeader(Map<String, String> map) {
        if (map != null) {
            for (String str : map.keySet()) {
                if ("x-via-jsl".equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        super.doUpdateVisitedHistory(webView, str, z);
        if (webView == this.controller.webView) {
            this.controller.updateBackButton();
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        Uri uri;
        super.onPageFinished(webView, str);
        if (webView == this.controller.webView) {
            if (str != null) {
                try {
                    uri = Uri.parse(str);
                } catch (RuntimeException unused) {
                    uri = null;
                }
            } else {
                uri = null;
            }
            // The page is finalized only for a load this client started, while no currentUri is
            // set, for an allowed URL and a known requestedUri.
            if (this.controller.loadRequested && this.controller.currentUri == null
                    && WebPageDialog.isAllowed(uri, this.controller.extraHost)
                    && this.controller.requestedUri != null) {
                Uri build = uri.buildUpon().fragment(null).build();
                Uri build2 = this.controller.requestedUri.buildUpon().fragment(null).build();
                if (build.equals(build2)) {
                    StateTriple state = this.controller.loadState;
                    // enabled is cleared on every matching finish, but the page is revealed only
                    // when offset is 0; an offset of 2 left by a 521 retry leaves the loading UI
                    // as it is.
                    state.enabled = false;
                    if (state.offset == 0) {
                        state.limit = 0;
                        this.controller.container.removeCallbacks(this.controller.timeoutRunnable);
                        this.controller.progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        if (this.controller.titleView != null) {
                            String title = webView.getTitle();
                            this.controller.titleView.setText((title == null || title.equals(webView.getUrl())) ? "" : title);
                        }
                        this.controller.updateBackButton();
                    }
                }
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        Uri uri;
        super.onPageStarted(webView, str, bitmap);
        if (webView == this.controller.webView) {
            if (str != null) {
                try {
                    uri = Uri.parse(str);
                } catch (RuntimeException unused) {
                    uri = null;
                }
            } else {
                uri = null;
            }
            // A null URI is let through here, while a parsed URI that isAllowed rejects stops
            // loading and shows the generic error.
            if (uri == null || WebPageDialog.isAllowed(uri, this.controller.extraHost)) {
                if (this.controller.currentUri == null) {
                    this.controller.loadRequested = true;
                    StateTriple state = this.controller.loadState;
                    state.enabled = true;
                    // offset 1, set when a 521 arrived while the previous load was no longer
                    // enabled, becomes 2 so the next finish does not reveal; any other value
                    // restarts at 0.
                    state.offset = state.offset == 1 ? 2 : 0;
                    this.controller.showLoading(uri);
                    this.controller.updateBackButton();
                }
                return;
            }
            webView.stopLoading();
            this.controller.showError(null);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Uri url;
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (webView == this.controller.webView && (webResourceRequest == null || webResourceRequest.isForMainFrame())) {
            if (webResourceRequest == null) {
                url = null;
            } else {
                url = webResourceRequest.getUrl();
            }
            this.controller.showError(url);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        String str;
        if (webView != this.controller.webView || webResourceRequest == null || webResourceResponse == null
                || !webResourceRequest.isForMainFrame() || webResourceResponse.getStatusCode() < 400) {
            return;
        }
        Uri url = webResourceRequest.getUrl();
        if (this.controller.currentUri == null) {
            if (url == null) {
                str = null;
            } else {
                str = url.getHost();
            }
            int statusCode = webResourceResponse.getStatusCode();
            Map<String, String> responseHeaders = webResourceResponse.getResponseHeaders();
            // A 521 counts as retryable only outside restricted mode, and only when the response
            // has an x-via-jsl header or the lowercased host is in FILING_HOSTS.
            if (!this.controller.restrictedMode && statusCode == 521 && (hasJslHeader(responseHeaders)
                    || (str != null && WebPageDialog.FILING_HOSTS.contains(str.toLowerCase(Locale.ROOT))))) {
                StateTriple state = this.controller.loadState;
                int attempts = state.limit;
                // limit counts retries: values 0 to 3 absorb the response without an error, so
                // four 521s in a row are tolerated and the fifth resets all three fields and falls
                // through to showError.
                if (attempts < 4) {
                    state.limit = attempts + 1;
                    // Example: onPageStarted leaves enabled true and offset 0; a 521 then sets
                    // offset 2, so onPageFinished clears enabled but does not reveal, and the next
                    // onPageStarted turns 2 back into 0. If enabled was already false, offset
                    // becomes 1 instead.
                    state.offset = state.enabled && state.offset != 2 ? 2 : 1;
                    return;
                }
                state.enabled = false;
                state.offset = 0;
                state.limit = 0;
            }
        }
        this.controller.showError(url);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Uri uri = null;
        // The handler is cancelled for every SSL error, on any WebView, before deciding whether to
        // show an error.
        sslErrorHandler.cancel();
        if (sslError != null) {
            String url = sslError.getUrl();
            if (url != null) {
                try {
                    uri = Uri.parse(url);
                } catch (RuntimeException unused) {
                }
            }
        }
        if (webView == this.controller.webView && (uri == null || uri.equals(this.controller.requestedUri))) {
            this.controller.showError(uri);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        if (webView == this.controller.webView) {
            // The controller's field is cleared before destroying, so later callbacks from the
            // dead view fail the identity checks; returning true tells the system the crash was
            // handled, so the app is not killed.
            this.controller.webView = null;
            this.controller.destroyWebView(webView);
            this.controller.showError(this.controller.requestedUri);
        }
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        if (this.controller.restrictedMode && webResourceRequest != null) {
            Uri url = webResourceRequest.getUrl();
            if (webResourceRequest.isForMainFrame() && WebPageDialog.isAllowed(url, null)) {
                return null;
            }
            // Subresources pass only over https, with no user info, the default port (-1 or 443),
            // and one of two fixed host and path-prefix pairs.
            if (!webResourceRequest.isForMainFrame() && url != null && "https".equals(url.getScheme()) && url.getUserInfo() == null && (url.getPort() == -1 || url.getPort() == 443)) {
                String encodedPath = url.getEncodedPath();
                if (encodedPath != null && ("lite.tapimg.com".equals(url.getHost()) && encodedPath.startsWith("/www/assets/") || "assets.tapimg.com".equals(url.getHost()) && encodedPath.startsWith("/cupid-apps/tap-docs/doc/assets/"))) {
                    return null;
                }
            }
            // Block everything else while restricted
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Uri uri;
        if (str != null) {
            try {
                uri = Uri.parse(str);
            } catch (RuntimeException unused) {
                uri = null;
            }
        } else {
            uri = null;
        }
        // Returning true cancels the navigation, so an unparsable or disallowed URL is dropped
        // here without showing an error.
        return uri == null || !WebPageDialog.isAllowed(uri, this.controller.extraHost);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webResourceRequest == null || webResourceRequest.getUrl() == null) {
            return true;
        }
        if (!webResourceRequest.isForMainFrame()) {
            return false;
        }
        if (WebPageDialog.isAllowed(webResourceRequest.getUrl(), this.controller.extraHost)) {
            return false;
        }
        // A disallowed main-frame navigation is always cancelled, but only the controller's own
        // view shows the error.
        if (webView == this.controller.webView) {
            this.controller.showError(null);
            return true;
        }
        return true;
    }
}
