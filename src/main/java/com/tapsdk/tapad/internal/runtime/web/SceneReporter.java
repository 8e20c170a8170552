package com.tapsdk.tapad.internal.runtime.web;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Reports a mounted creative's host-side problems to the core as "creative.host_error" with the
 * mount's key, nonce and session; a fatal one also takes the page down. Reports of a replaced
 * mount are dropped.
 */
public final class SceneReporter {
    public final WebCreativeView view;
    public final WebView webView;
    public final int generation;
    public final boolean overlay;
    public final JSONObject context;

    public SceneReporter(WebCreativeView view, WebView webView, int generation, boolean overlay, JSONObject context) {
        this.view = view;
        this.webView = webView;
        this.generation = generation;
        this.overlay = overlay;
        this.context = context;
    }

    public void report(String reason, boolean fatal, String source, int status) {
        if (!view.isActiveGeneration(generation) || view.webView != webView) {
            return;
        }
        view.sendHostEvent("creative.host_error", context.optString("creative_key"), context.optString("nonce"),
                context.optString("session_id"), reason, source == null ? "" : source, status);
        if (fatal && view.generation.compareAndSet(generation, generation + 1)) {
            view.releaseWebView();
        }
    }
}
