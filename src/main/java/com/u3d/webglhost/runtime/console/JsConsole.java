package com.u3d.webglhost.runtime.console;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The vConsole page: a web view that shows the game's console. The host keeps it as the tag of
 * the v_console view, and sends it messages through evaluateJavascript.
 */
public class JsConsole extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public JsConsole(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
