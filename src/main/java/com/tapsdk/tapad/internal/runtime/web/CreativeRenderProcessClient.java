/*
 * Passes an unresponsive renderer to the mount's scene reporter as a non-fatal error, so the page
 * stays up. A renderer that becomes responsive again is ignored.
 */
package com.tapsdk.tapad.internal.runtime.web;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

import androidx.annotation.RequiresApi;

/** An overlay creative whose renderer stops answering is reported while its mount is current. */
@RequiresApi(Build.VERSION_CODES.Q)
public final class CreativeRenderProcessClient extends WebViewRenderProcessClient {
    public final WebCreativeView view;
    public final int generation;

    public CreativeRenderProcessClient(WebCreativeView view, int generation) {
        this.view = view;
        this.generation = generation;
    }

    @Override
    public void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess renderer) {
        SceneReporter reporter = view.sceneReporter;
        // The generation captured at construction must still be active, so a client left on a
        // replaced mount reports nothing.
        if (reporter != null && view.isActiveGeneration(generation)) {
            reporter.report("WEB_CREATIVE_RENDERER_UNRESPONSIVE", false, "render_process", 0);
        }
    }

    @Override
    public void onRenderProcessResponsive(WebView webView, WebViewRenderProcess renderer) {
    }
}
