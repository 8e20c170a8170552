/*
 * Quotes a message as a script literal, then on the web view's thread parses it back and posts it
 * to the page as an object.
 */
package com.tapsdk.tapad.internal.runtime.web;

import android.webkit.WebView;

import org.json.JSONObject;

/** Posts a host message (JSON) into one mount's page, while that mount is current. */
public final class CreativeMessageSender {
    public final WebCreativeView view;
    public final int generation;
    public final WebView webView;

    public CreativeMessageSender(WebCreativeView view, int generation, WebView webView) {
        this.view = view;
        this.generation = generation;
        this.webView = webView;
    }

    public void send(String messageJson) {
        // quote escapes the JSON so it stays a single string literal inside the script.
        String literal = JSONObject.quote(messageJson);
        webView.post(() -> {
            // Checked when the task runs, not when it is queued, so a mount replaced in between
            // receives nothing.
            if (view.isActiveGeneration(generation) && view.webView == webView) {
                webView.evaluateJavascript("window.postMessage(JSON.parse(" + literal + "),'*')", null);
            }
        });
    }
}
