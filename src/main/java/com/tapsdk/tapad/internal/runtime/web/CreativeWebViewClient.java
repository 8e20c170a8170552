/*
 * Sorts every resource request in shouldInterceptRequest. URLs under the mount's origin are
 * answered from the archive's entries by path. URLs admitted by the media or image sources go to
 * the network, and every other request gets an empty 403. When the page finishes, the bridge's
 * suspension is lifted and the view is made visible. A lost renderer is reported as fatal, which
 * makes the reporter release the web view.
 */
package com.tapsdk.tapad.internal.runtime.web;

import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Set;

/**
 * Serves a web creative from its package under the mount's own origin and blocks everything else
 * but the media and image sources its network policy admits; the page may not navigate away. A
 * loaded page is shown and lifts the bridge's suspension; a lost renderer ends the mount.
 */
public final class CreativeWebViewClient extends WebViewClient {
    public final CreativeArchive archive;
    public final CreativeBridge bridge;
    public final String origin;
    public final Set<String> mediaOrigins;
    public final Set<String> imageOrigins;
    public final SceneReporter reporter;

    public CreativeWebViewClient(CreativeArchive archive, CreativeBridge bridge, String origin, Set<String> mediaOrigins,
                                 Set<String> imageOrigins, SceneReporter reporter) {
        this.archive = archive;
        this.bridge = bridge;
        this.origin = origin;
        this.mediaOrigins = mediaOrigins;
        this.imageOrigins = imageOrigins;
        this.reporter = reporter;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith(origin)) {
            String path = request.getUrl().getPath();
            // The leading slash is dropped so the path matches the archive keys; a request path
            // /css/a.css looks up css/a.css.
            path = path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
            byte[] bytes = archive.entries.get(path);
            if (bytes == null) {
                // A path missing from the package is answered with an empty 404 instead of going
                // to the network.
                return blocked(404);
            }
            return new WebResourceResponse(mimeOf(path), null, new ByteArrayInputStream(bytes));
        }
        if (admitted(url, mediaOrigins) || admitted(url, imageOrigins)) {
            // Returning null lets the web view fetch the admitted resource itself.
            return null;
        }
        return blocked(403);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels each navigation the page starts, so it cannot load anything in
        // place of the creative.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (bridge != null) {
            bridge.onPageFinished();
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (reporter != null) {
            reporter.report("WEB_CREATIVE_RENDERER_GONE", true, "render_process", 0);
        }
        // Returning true tells the web view that the loss is handled, so the app process is not
        // ended along with the renderer.
        return true;
    }

    private static boolean admitted(String url, Set<String> sources) {
        for (String source : sources) {
            if (url.startsWith(source) && (source.endsWith("/") || url.length() == source.length()
                    || "/?#".indexOf(url.charAt(source.length())) >= 0)) {
                return true;
            }
        }
        return false;
    }

    private static WebResourceResponse blocked(int status) {
        WebResourceResponse response = new WebResourceResponse("text/plain", "UTF-8",
                new ByteArrayInputStream(new byte[0]));
        // Each status is given its standard reason phrase, since the phrase may not be empty.
        response.setStatusCodeAndReasonPhrase(status, status == 404 ? "Not Found" : "Forbidden");
        return response;
    }

    private static String mimeOf(String path) {
        // Locale.US keeps lowercasing independent of the device locale, so a name like INDEX.HTML
        // is still served as text/html.
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".js")) return "text/javascript";
        if (lower.endsWith(".css")) return "text/css";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".woff2")) return "font/woff2";
        // A file with any other extension is served as generic binary.
        return "application/octet-stream";
    }
}
