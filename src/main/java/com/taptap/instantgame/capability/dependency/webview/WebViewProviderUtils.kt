/*
 * Holds one shared, replaceable WebView factory and provider. createWebView delegates to whichever
 * factory was last set, and getProviderOrNull returns the last provider set.
 */
package com.taptap.instantgame.capability.dependency.webview

import android.content.Context

object WebViewProviderUtils {

  /**
   * Default factory ignores its arguments and returns null, so createWebView yields null until
   * setFactory runs.
   */
  private val NoopFactory: IWebViewFactory = object : IWebViewFactory {
    override suspend fun create(
        context: Context, timeoutMs: Long
    ): Any? {
      return null
    }
  }

  private var factory: IWebViewFactory = NoopFactory
  private var provider: IWebViewProvider? = null

  suspend fun createWebView(
      context: Context, timeoutMs: Long = 5000L
  ): Any? {
    return factory.create(context, timeoutMs)
  }

  fun setFactory(factory: IWebViewFactory) {
    this.factory = factory
  }

  fun setProvider(provider: IWebViewProvider) {
    this.provider = provider
  }

  fun getProviderOrNull(): IWebViewProvider? {
    return provider
  }
}
