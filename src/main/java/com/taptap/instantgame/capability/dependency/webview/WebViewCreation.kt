package com.taptap.instantgame.capability.dependency.webview

/**
 * WebView creation result
 */
data class WebViewCreation(val webView: IGameWebView, val actualEngine: String)
