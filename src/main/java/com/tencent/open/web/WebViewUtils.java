/*
 * Prepares a WebView before use: strips three named JavaScript interfaces, turns off password
 * saving and file access in the view's settings, then turns JavaScript on. A null view or null
 * settings object is skipped silently.
 */
package com.tencent.open.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.open.log.SLog;

public abstract class WebViewUtils {
   public static void configure(WebView webView) {
      if (webView != null) {
         removeJsInterfaces(webView);
         WebSettings settings = webView.getSettings();
         if (settings != null) {
            disableUnsafeSettings(settings);
            enableJavaScript(settings);
         }

      }
   }

   // Drops JavaScript interfaces the system may have added to the page.
   private static void removeJsInterfaces(WebView webView) {
      webView.removeJavascriptInterface("searchBoxJavaBridge_");
      webView.removeJavascriptInterface("accessibility");
      webView.removeJavascriptInterface("accessibilityTraversal");
   }

   private static void enableJavaScript(WebSettings settings) {
      settings.setJavaScriptEnabled(true);
   }

   /**
    * The try wraps all four setters so that if one throws, the failure is logged and configure
    * still goes on to enable JavaScript; setters after the one that threw are skipped.
    */
   private static void disableUnsafeSettings(WebSettings settings) {
      try {
         settings.setSavePassword(false);
         settings.setAllowFileAccess(false);
         settings.setAllowFileAccessFromFileURLs(false);
         settings.setAllowUniversalAccessFromFileURLs(false);
      } catch (Exception e) {
         SLog.e("WebViewUtils", "Exception", e);
      }

   }
}
