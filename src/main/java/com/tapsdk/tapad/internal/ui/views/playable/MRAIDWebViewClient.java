/*
 * Drives a playable ad WebView through its page lifecycle. A page start stores its start time, and
 * a page finish injects the MRAID script, reports the load duration and notifies the creative
 * bridge and the page listener. Load errors and renderer loss are reported with the same error
 * event id. On renderer loss it also resets the playable controller, unregisters the view from the
 * reporter, dispatches the saved fail event and tears down the view. It reads and writes the
 * view's fields directly, including the enabled flag it shares with onDestroy.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.PlayableWebController;
import com.tapsdk.tapad.internal.runtime.plugin.PluginSession;

/**
 * 自定义 WebViewClient，处理 HTML 广告的页面加载事件
 */
public final class MRAIDWebViewClient extends WebViewClient {
    public final MRAIDWebView webView;

    public MRAIDWebViewClient(MRAIDWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // This flag is shared with onDestroy, so a loss reported after destruction, or a second
        // report, is acknowledged and nothing else happens.
        if (webView.enabled) {
            // Returning true tells the system the loss is handled, so the app process is not
            // killed.
            return true;
        }
        webView.enabled = true;
        if (webView.creativeBridge != null) {
            webView.creativeBridge.suspended = false;
            webView.creativeBridge.session = null;
        }
        webView.creativeBridge = null;

        if (webView.telemetryListener != null) {
            // didCrash is false when the system killed the renderer to reclaim memory.
            String reason = detail.didCrash() ? "renderer_crashed" : "renderer_reclaimed";
            PluginSession session = (PluginSession) webView.telemetryListener;
            CoreViewRenderer.report(
                    session.reporter,
                    21,
                    new Object[]{
                            "error_code", -1,
                            "error_description", reason,
                            "failing_url", ""
                    }
            );

            // 释放插件资源
            PlayableWebController controller = CoreViewRenderer.controllerFor(session.webView);
            // The id is read before it is reset to -1, so the dispatch at the end receives the
            // real id.
            int failEventId = controller.failEventId;
            controller.webView = null;
            controller.pendingUrl = null;
            controller.failEventId = -1;
            controller.hideEventId = -1;
            controller.showEventId = -1;
            controller.readyEventId = -1;

            // 查找该 WebView 在上报器中的注册键并注销
            CoreViewRenderer reporter = session.reporter;
            // -1 means not found, so only a matched key is unregistered.
            int webViewKey = -1;
            for (int i = 0; i < reporter.webViews.size(); i++) {
                int key = reporter.webViews.keyAt(i);
                if (reporter.webViews.valueAt(i) == session.webView) {
                    webViewKey = key;
                    break;
                }
            }
            if (webViewKey >= 0) {
                session.reporter.unregister(webViewKey);
            }

            PlayableWebController.dispatchEvent(failEventId);
        }

        // 清理 Listener 引用
        webView.setTelemetryListener(null);
        // The telemetry listener is cleared through the setter so the bridge's copy is cleared
        // too, which must happen before the bridge is set to null.
        webView.setGameLifeCircleInterface(null);
        webView.bridge = null;
        webView.pageFinishedListener = null;

        // 从父布局移除并销毁 WebView
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The view is removed from its parent before destroy, so no layout keeps a destroyed view.
        webView.destroy();

        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // 记录页面开始时间
        webView.pageStartTime = SystemClock.elapsedRealtime();

        if (webView.telemetryListener != null) {
            CoreViewRenderer.report(
                    ((PluginSession) webView.telemetryListener).reporter,
                    19,
                    new Object[]{"page_url", url}
            );
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 注入 mraid.js
        webView.ensureMraidScriptInjection();

        // For example, a start at 1000 ms and a finish at 1450 ms give 450. With no recorded start
        // the duration is 0, and max clamps any negative value to 0.
        long loadDuration = webView.pageStartTime >= 0
                ? Math.max(0, SystemClock.elapsedRealtime() - webView.pageStartTime)
                : 0;


        if (webView.telemetryListener != null) {
            CoreViewRenderer.report(
                    ((PluginSession) webView.telemetryListener).reporter,
                    20,
                    new Object[]{
                            "page_url", url,
                            "load_duration", loadDuration
                    }
            );
        }


        // The creative bridge and the page listener are notified only after injection has been
        // requested and telemetry has been sent.
        if (webView.creativeBridge != null) {
            webView.creativeBridge.onPageFinished();
        }

        // 通知页面加载完成
        if (webView.pageFinishedListener != null) {
            webView.pageFinishedListener.onPageFinished();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (webView.telemetryListener != null) {
            CoreViewRenderer.report(
                    ((PluginSession) webView.telemetryListener).reporter,
                    21,
                    new Object[]{
                            "error_code", errorCode,
                            "error_description", description,
                            "failing_url", failingUrl
                    }
            );
        }
    }
}
