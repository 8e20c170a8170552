/*
 * Turns MRAIDWebView lifecycle callbacks into runtime events and loads playable content into that
 * view. Each event id starts at -1, and dispatchEvent drops negative ids, so an event fires only
 * once its id is set. loadContent reads text through AssetFiles and hands the outcome to executor
 * tasks. loadHtml and onLoadFailed act only while pendingUrl still equals their url, so work for a
 * replaced url is dropped. The post methods run their task on the web view's queue once a view is
 * set.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.AssetFiles;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.ui.views.playable.GameLifeCircleListener;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.io.IOException;

import unnamed.ContentLoadTask;
import unnamed.MraidBridge;
import unnamed.PluginCallbackTask;
import unnamed.PluginTaskRunner;

public final class PlayableWebController implements GameLifeCircleListener {
    /**
     * Compared with TextUtils.equals, so null matches only a null url.
     */
    public String pendingUrl = null;

    /**
     * 视觉可见性，默认 true。由 {@link #setViewable(MRAIDWebView, boolean)} 更新，
     * 并以 args=[readyEventId, viewable?1:0, 2] 上报。
     */
    public boolean viewable = true;
    public MRAIDWebView webView = null;
    /** readyEventId 是否已派发过。 */
    public boolean readyFired = false;

    public int readyEventId = -1;
    public int showEventId = -1;
    public int hideEventId = -1;
    public int failEventId = -1;

    @Override
    public final void onReady() {
        MRAIDWebView webView1 = this.webView;
        // readyEventId fires once, but a new MraidBridge is attached on every onReady while a view
        // is set.
        if (!readyFired) {
            readyFired = true;
            dispatchEvent(readyEventId);
        }
        if (webView1 != null) {
            webView1.attachBridge(new MraidBridge(this, webView1));
        }
    }

    @Override
    public final void onShow() {
        dispatchEvent(showEventId);
    }

    @Override
    public final void onHide() {
        dispatchEvent(hideEventId);
    }

    @Override
    public final void onFail() {
        dispatchEvent(failEventId);
    }

    public final void postEventZero() {
        // With no web view the runner executes at once on the calling thread; otherwise View.post
        // queues it on the UI thread. The three methods below follow the same pattern with codes
        // 3, 1 and 2.
        PluginTaskRunner runnable = new PluginTaskRunner(this, 0);
        MRAIDWebView webView = this.webView;
        if (webView == null) {
            runnable.run();
        } else {
            webView.post(runnable);
        }
    }

    public final void postEventThree() {
        PluginTaskRunner runnable = new PluginTaskRunner(this, 3);
        MRAIDWebView webView = this.webView;
        if (webView == null) {
            runnable.run();
        } else {
            webView.post(runnable);
        }
    }

    public final void postEventOne() {
        PluginTaskRunner runnable = new PluginTaskRunner(this, 1);
        MRAIDWebView webView = this.webView;
        if (webView == null) {
            runnable.run();
        } else {
            webView.post(runnable);
        }
    }

    public final void postEventTwo() {
        PluginTaskRunner runnable = new PluginTaskRunner(this, 2);
        MRAIDWebView webView = this.webView;
        if (webView == null) {
            runnable.run();
        } else {
            webView.post(runnable);
        }
    }

    public final void loadContent(String relativePath) {
        String html;
        try {
            // Both outcomes go to ExecutorUtils rather than running here: a read error schedules a
            // PluginCallbackTask with code 1, and the text goes to a ContentLoadTask.
            html = AssetFiles.readText(33554432, relativePath);
        } catch (IOException e) {
            ExecutorUtils.execute(new PluginCallbackTask(this, relativePath, 1));
            return;
        }
        ExecutorUtils.execute(new ContentLoadTask(this, relativePath, html, 10));
    }

    public final void loadUrl(String url) {
        WebView wv = this.webView;
        if (wv == null) {
            return;
        }
        try {
            // A url that fails validation is loaded straight into the WebView; one that passes is
            // handed to the executor.
            AssetFiles.validate(url);
        } catch (IOException e) {
            wv.loadUrl(url);
            return;
        }
        boolean accepted = false;
        try {
            accepted = ExecutorUtils.tryExecute(new PluginCallbackTask(this, url, 0));
        } catch (RuntimeException e) {
            accepted = false;
        }
        // A rejected task, whether by false or by a RuntimeException, fires failEventId only while
        // this url is still pending.
        if (!accepted && android.text.TextUtils.equals(this.pendingUrl, url)) {
            dispatchEvent(failEventId);
        }
    }

    /**
     * 设置视觉可见性：更新 {@link #viewable}，必要时通知 {@link MRAIDWebView}，
     * 并在 readyEventId 合法时上报。
     */
    public final void setViewable(MRAIDWebView wv, boolean visible) {
        this.viewable = visible;
        // The mute state changes only when the view's enabled flag is false.
        if (wv != null && !wv.enabled) {
            if (!visible) {
                wv.mute();
            } else {
                wv.unmute();
            }
        }
        if (readyEventId >= 0) {
            // readyEventId is reused here with args [id, 1 or 0, 2]; for example, hiding sends
            // [readyEventId, 0, 2].
            DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{readyEventId, visible ? 1 : 0, 2}, null);
        }
    }

    /**
     * 派发 args=[eventId, -1, -1]；id 为负时忽略。
     */
    public static void dispatchEvent(int id) {
        if (id < 0) return;
        DirichletRuntime.getInstance().dispatchArrayEvent(1, new int[]{id, -1, -1}, null);
    }

    /**
     * 加载 HTML 到 webview。仅当 {@code pendingUrl} 仍匹配 {@code url} 时执行。
     */
    public final void loadHtml(String url, String html) {
        WebView wv = this.webView;
        if (wv == null || !android.text.TextUtils.equals(this.pendingUrl, url)) return;
        // The url is the base URL, so relative references in the HTML resolve against it.
        wv.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }

    /**
     * 仅当 {@code pendingUrl} 仍匹配时派发失败事件。
     */
    public final void onLoadFailed(String url) {
        if (!android.text.TextUtils.equals(this.pendingUrl, url)) return;
        dispatchEvent(failEventId);
    }
}
