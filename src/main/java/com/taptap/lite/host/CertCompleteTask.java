/*
 * Runs one completion step of a certification WebView session: it asks native
 * certCertificateComplete whether to act, then either runs the script in the WebView or, when the
 * native result flags a failed authorization, stores an ApiException2 on the session and ends it
 * through CertSessionManager.finishSession.
 */
package com.taptap.lite.host;

import android.webkit.WebView;

import unnamed.ApiException2;
import unnamed.WebViewSession;

public final class CertCompleteTask implements Runnable {
  public final CertSessionManager owner;
  public final String url;
  public final WebView webView;
  public final WebViewSession session;
  public final int certType;
  public final boolean evaluateOnly;
  public final String script;
  public final boolean hostAllowed;

  public CertCompleteTask(CertSessionManager owner, String url, WebView webView,
      WebViewSession session, int certType, boolean evaluateOnly, String script,
      boolean hostAllowed) {
    this.owner = owner;
    this.url = url;
    this.webView = webView;
    this.session = session;
    this.certType = certType;
    this.evaluateOnly = evaluateOnly;
    this.script = script;
    this.hostAllowed = hostAllowed;
  }

  @Override
  public final void run() {
    // A null url, or a WebView that has moved to another URL, counts as not loaded.
    boolean pageLoaded = url != null && url.equals(webView.getUrl());
    int[] result = new int[3];
    // evaluateOnly is sent as 0 and a full completion as 1. The task does anything only when the
    // call returns 0 and result[1] is 0.
    if (VerificationProtocolNative.certCertificateComplete(
            session.startTime, certType, pageLoaded, evaluateOnly ? 0 : 1, result) == 0
        && result[1] == 0) {
      if (evaluateOnly) {
        webView.evaluateJavascript(script, null);
        return;
      }
      // The native side reports whether the authorization failed and the session must end.
      if (result[2] != 0) {
        // hostAllowed chooses which of two fixed messages is recorded.
        session.error = new ApiException2(hostAllowed
            ? "\u8d26\u53f7\u670d\u52a1\u672a\u5141\u8bb8\u672c\u6b21\u5b9e\u540d\u7f51\u9875\u6388\u6743"
            : "\u5b9e\u540d\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        owner.finishSession(session, false);
      }
    }
  }
}
