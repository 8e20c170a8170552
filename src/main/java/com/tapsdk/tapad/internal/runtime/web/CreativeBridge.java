package com.tapsdk.tapad.internal.runtime.web;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * The page side's "DirichletCreativeHost": while attached to a web view it takes the creative's
 * messages (JSON) for the session that listens, unless suspended. A finished page load lifts a
 * suspension. A web creative's bridge (made with its mount context) hands the page's messages to
 * the core for its instance and surface instead, only those of its own nonce and session, and an
 * action request only for an allowed action; a refused request is answered to the page.
 */
public final class CreativeBridge {
    /** Receives the creative's messages. */
    public interface Session {
        void onCreativeMessage(String message);
    }

    public volatile boolean suspended;
    public volatile Session session;
    public WebView webView;
    public final DirichletRuntime runtime;
    public final int instanceId;
    public final int surfaceId;
    public final JSONObject context;
    public final Set<String> allowedActions;
    public final CreativeMessageSender sender;
    public volatile boolean released;

    public CreativeBridge() {
        this(null, -1, -1, new JSONObject(), Collections.<String>emptySet(), null);
    }

    public CreativeBridge(DirichletRuntime runtime, int instanceId, int surfaceId, JSONObject context,
                          Set<String> allowedActions, CreativeMessageSender sender) {
        this.runtime = runtime;
        this.instanceId = instanceId;
        this.surfaceId = surfaceId;
        this.context = context;
        this.allowedActions = allowedActions;
        this.sender = sender;
    }

    /** Attached to a page and not released. */
    public boolean isAvailable() {
        return !released && webView != null;
    }

    public void release() {
        released = true;
        session = null;
        detach();
    }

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
            return;
        }
        if (released || suspended || runtime == null || message == null) {
            return;
        }
        JSONObject parsed;
        try {
            parsed = new JSONObject(message);
        } catch (Throwable e) {
            return;
        }
        if (!context.optString("nonce").equals(parsed.optString("nonce"))
                || !context.optString("session_id").equals(parsed.optString("session_id"))) {
            return;
        }
        if ("creative.action_request".equals(parsed.optString("type"))
                && !allowedActions.contains(parsed.optString("action"))) {
            if (sender != null) {
                try {
                    sender.send(new JSONObject().put("type", "creative.host_result")
                            .put("nonce", parsed.optString("nonce")).put("event_id", parsed.optString("event_id"))
                            .put("status", "rejected").toString());
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        runtime.postIntEvent(instanceId, surfaceId, message);
    }
}
