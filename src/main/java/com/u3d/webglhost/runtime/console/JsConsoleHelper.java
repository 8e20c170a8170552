package com.u3d.webglhost.runtime.console;

/**
 * Settings of the vConsole page.
 */
public final class JsConsoleHelper {
    private static volatile boolean enableTbsWebView = true;

    private JsConsoleHelper() {
    }

    /**
     * Whether the page may use an X5 (TBS) web view; this build has only the system WebView, so
     * the flag is kept for the game options and read by nothing else.
     */
    public static void setEnableTbsWebView(boolean enable) {
        enableTbsWebView = enable;
    }

    public static boolean isEnableTbsWebView() {
        return enableTbsWebView;
    }
}
