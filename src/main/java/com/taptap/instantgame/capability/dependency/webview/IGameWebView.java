/*
 * Abstraction over a web view that loads pages, runs JavaScript, exposes objects to scripts and
 * reports view state and geometry. Clients are attached through setWebChromeClient and
 * setWebViewClient, and settings are changed through a function that configureSettings hands an
 * IWebViewSettings.
 */
package com.taptap.instantgame.capability.dependency.webview;

import android.content.Context;
import android.view.View;

import kotlin.jvm.functions.Function1;

public interface IGameWebView {

    void loadUrl(String url);

    void stopLoading();

    String getTitle();

    Context getContext();

    void destroy();

    /**
     * successCallback receives the script's result as a string.
     */
    void evaluateJavascript(String code, Function1<? super String, kotlin.Unit> successCallback);

    void addJavascriptInterface(Object object, String name);

    void setWebChromeClient(IGameWebChromeClient chromeClient);

    void setWebViewClient(IGameWebViewClient webViewClient);

    void configureSettings(Function1<? super IWebViewSettings, kotlin.Unit> valueFunction);

    float getViewAlpha();

    int getViewVisibility();

    View getView();

    boolean isHardwareAccelerated();

    int getViewLayerType();

    int getViewWidth();

    int getViewHeight();

    int getViewScrollX();

    int getViewScrollY();

    void requestFocus();

    void onPause();

    void onResume();

    void clearHistory();

    void clearFormData();

    void clearCache(boolean b);

    void clearSslPreferences();

}
