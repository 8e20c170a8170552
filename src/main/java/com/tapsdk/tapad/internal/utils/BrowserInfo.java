package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.webkit.WebSettings;

/** The device browser's user agent, read once at init for ad requests. */
public final class BrowserInfo {
    public static volatile String userAgent = "";

    private BrowserInfo() {
    }

    public static void init(Context context) {
        if (!userAgent.isEmpty() || context == null) {
            return;
        }
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable unavailable) {
            // No WebView on this device: the system property is the nearest stand-in.
            String fallback = System.getProperty("http.agent");
            userAgent = fallback == null ? "" : fallback;
        }
    }
}
