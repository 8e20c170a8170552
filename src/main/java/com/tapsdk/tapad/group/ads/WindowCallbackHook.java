package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.Window;

/** One activity's wrapped Window.Callback, with what restore puts back. */
public final class WindowCallbackHook {
    public final Activity activity;
    public final Window.Callback original;
    public final Window.Callback proxied;
    public final WindowCallbackProxy proxy;

    public WindowCallbackHook(Activity activity, Window.Callback original, Window.Callback proxied, WindowCallbackProxy proxy) {
        this.activity = activity;
        this.original = original;
        this.proxied = proxied;
        this.proxy = proxy;
    }

    /** Puts the original callback back, unless something else replaced ours since; the proxy stops watching either way. */
    public void restore() {
        proxy.detached = true;
        try {
            Window window = activity.getWindow();
            if (window != null && window.getCallback() == proxied) {
                window.setCallback(original);
            }
        } catch (Throwable ignored) {
        }
    }
}
