package com.tapsdk.tapad.internal.runtime.plugin;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;
import com.tapsdk.tapad.internal.ui.views.playable.TelemetryListener;

/** A playable web view's session: the renderer its page events are reported through. */
public final class PluginSession implements TelemetryListener {
    public final CoreViewRenderer reporter;
    public final MRAIDWebView webView;

    public PluginSession(CoreViewRenderer reporter, MRAIDWebView webView) {
        this.reporter = reporter;
        this.webView = webView;
    }
}
