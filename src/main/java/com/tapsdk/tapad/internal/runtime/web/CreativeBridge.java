package com.tapsdk.tapad.internal.runtime.web;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The page side's "DirichletCreativeHost": while attached to a web view it takes the creative's
 * messages (JSON) for the session that listens, unless suspended. A finished page load lifts a
 * suspension.
 */
public final class CreativeBridge {
    /** Receives the creative's messages. */
    public interface Session {
        void onCreativeMessage(String message);
    }

    public volatile boolean suspended;
    public volatile Session session;
    public WebView webView;

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void attach(WebView view) {
        detach();
        webView = view;
        view.addJavascriptInterface(this, "DirichletCreativeHost");
    }

    public void detach() {
        WebView view = webView;
        webView = null;
        if (view != null) {
            view.removeJavascriptInterface("DirichletCreativeHost");
        }
    }

    public void onPageFinished() {
        suspended = false;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        Session current = session;
        if (!suspended && current != null && message != null) {
            current.onCreativeMessage(message);
        }
    }
}
