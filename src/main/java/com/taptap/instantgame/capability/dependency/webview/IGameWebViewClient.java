/*
 * Navigation callbacks for an IGameWebView: each one receives the view with the URL, and the two
 * error callbacks add a code or HTTP status.
 */
package com.taptap.instantgame.capability.dependency.webview;

public interface IGameWebViewClient {

    boolean shouldOverrideUrlLoading(IGameWebView webView, String url);

    void onPageStarted(IGameWebView gameWebView, String url);

    void onPageFinished(IGameWebView gameWebView, String url);

    void onReceivedError(IGameWebView gameWebView, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(IGameWebView gameWebView, final String url, final boolean isSameHost, int statusCode);

}
