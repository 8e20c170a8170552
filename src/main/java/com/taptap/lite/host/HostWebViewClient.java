/*
 * Serves as the WebViewClient for two kinds of page, chosen by the constructor used. Mode 0, built
 * with a CertSessionManager, checks URLs against a SecureUrlPolicy and native certNavigation. It
 * ends the WebViewSession on a disallowed page, a stale session, a main-frame error, an SSL error
 * or renderer loss. Mode 1, built with a VerificationManager, gates navigation with native
 * humanNavigation and the manager's origin. It finishes the VerificationSession on failure and
 * hides a ProgressBar when a page finishes. The untyped fields outer, checker and target hold
 * different objects per mode and are cast back in each callback, so mode must match what the
 * constructor stored.
 */
package com.taptap.lite.host;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import unnamed.WebViewSession;

public final class HostWebViewClient extends WebViewClient {
  /**
   * 0 for certification sessions, 1 for verification sessions; this decides how outer, checker and
   * target are cast.
   */
  public final int mode;
  public final Object outer;
  public final Object checker;
  public final Object target;
  /**
   * When true, no callback in either mode injects the script.
   */
  public final boolean mainFrameOnly;
  public final String script;

  public HostWebViewClient(CertSessionManager owner, SecureUrlPolicy policy,
      WebViewSession target, boolean mainFrameOnly, String script) {
    mode = 0;
    outer = owner;
    checker = policy;
    this.target = target;
    this.mainFrameOnly = mainFrameOnly;
    this.script = script;
  }

  public HostWebViewClient(VerificationManager owner, VerificationSession session,
      boolean mainFrameOnly, String script, ProgressBar progress) {
    mode = 1;
    outer = owner;
    checker = session;
    target = progress;
    this.mainFrameOnly = mainFrameOnly;
    this.script = script;
  }

  /**
   * Returning true blocks the load. Mode 0 blocks URLs the policy rejects. Mode 1 blocks a null
   * request or URL, a failed native call, or plan[1] of 0.
   */
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    switch (mode) {
      case 0:
        return !((SecureUrlPolicy) checker).isAllowed(request.getUrl().toString());
      default:
        Uri uri = request == null ? null : request.getUrl();
        if (uri == null) return true;
        int[] plan = new int[2];
        return VerificationProtocolNative.humanNavigation(true,
            request.isForMainFrame(), uri.getUserInfo() != null, uri.getPort(),
            VerificationManager.getScheme(uri), VerificationManager.getHost(uri),
            ((VerificationManager) outer).origin, plan) != 0 || plan[1] == 0;
    }
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap icon) {
    switch (mode) {
      case 0:
        boolean allowed = ((SecureUrlPolicy) checker).isAllowed(url);
        WebViewSession session = (WebViewSession) target;
        if (!allowed) {
          ((CertSessionManager) outer).finishSession(session, true);
          return;
        }
        int[] plan = new int[2];
        // A failed native call maps to -1, so it ends the session the same way as a negative
        // plan[1].
        int action = VerificationProtocolNative.certNavigation(session.startTime, plan) == 0 ? plan[1] : -1;
        if (action < 0) {
          ((CertSessionManager) outer).finishSession(session, true);
          return;
        }
        if (mainFrameOnly) return;
        CertSessionManager owner = (CertSessionManager) outer;
        // Inject only while this session is still the active one and the page is allowed.
        if (owner.currentSession == session && ((SecureUrlPolicy) checker).isAllowed(url)) {
          session.webView.evaluateJavascript(script, null);
        } else {
          owner.finishSession(session, true);
        }
        return;
      default:
        super.onPageStarted(view, url, icon);
        // A page whose origin the manager rejects finishes the verification session with null and
        // gets no script.
        if (!((VerificationManager) outer).isOriginAllowed(url)) {
          ((VerificationSession) checker).finish(null);
          return;
        }
        if (mainFrameOnly) return;
        view.evaluateJavascript(script, null);
        return;
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    switch (mode) {
      case 0:
        // Repeats injection after load under the same check as onPageStarted. A session that is no
        // longer current, or a URL that is now disallowed, is finished instead.
        if (mainFrameOnly) return;
        CertSessionManager manager = (CertSessionManager) outer;
        WebViewSession session = (WebViewSession) target;
        if (manager.currentSession == session && ((SecureUrlPolicy) checker).isAllowed(url)) {
          session.webView.evaluateJavascript(script, null);
        } else {
          manager.finishSession(session, true);
        }
        return;
      default:
        super.onPageFinished(view, url);
        ((ProgressBar) target).setVisibility(View.GONE);
        return;
    }
  }

  @Override
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    switch (mode) {
      case 0:
        // Only main-frame failures end a certification session; errors on subresources are
        // ignored.
        if (request.isForMainFrame()) {
          ((CertSessionManager) outer).finishSession((WebViewSession) target, true);
        }
        return;
      default:
        super.onReceivedError(view, request, error);
        // A null request is treated like a main-frame failure.
        if (request == null || request.isForMainFrame()) ((VerificationSession) checker).finish(null);
        return;
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    switch (mode) {
      case 0:
        // The load is cancelled on any SSL error before the session is ended.
        handler.cancel();
        ((CertSessionManager) outer).finishSession((WebViewSession) target, true);
        return;
      default:
        super.onReceivedSslError(view, handler, error);
        return;
    }
  }

  @Override
  public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    // Returning true tells WebView the renderer loss was handled, so the app process is not
    // killed; each mode first ends its own session.
    if (mode == 0) {
      ((CertSessionManager) outer).finishSession((WebViewSession) target, true);
      return true;
    }
    if (mode != 1) return super.onRenderProcessGone(view, detail);
    ((VerificationSession) checker).finish(null);
    return true;
  }
}
