package com.taptap.instantgame.capability.dependency.webview

import android.content.Context

/**
 * Abstraction over the web engine; callers can check isEngineReady before creating a view.
 */
interface IWebViewProvider {
  fun isEngineReady(): Boolean
  fun getEngineType(): String
  /**
   * The version may be null, while the engine type is always a non-null string.
   */
  fun getEngineVersion(): String?

  fun createWebView(context: Context): IGameWebView

  /**
   * Sync Cookie Store to disk (flush).
   */
  fun flushCookies()

  /**
   * Clear the Cookie store.
   */
  fun removeAllCookies(callback: (() -> Unit)? = null)

  fun setWebContentsDebuggingEnabled(enabled: Boolean)
}
