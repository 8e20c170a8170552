/*
 * Wraps an Android WebView (WebViewHost) behind the game's IGameWebView interface, and most
 * methods forward straight to the host. The constructor creates the host, takes an id from a
 * shared counter and wraps the settings once. It also logs process and renderer details, but only
 * for the first WebView created in the process. loadUrl bumps documentId before each load, and
 * reportMainFrameError copies that id into failedDocumentId, so a failure can be matched to the
 * load that was current when it happened. The game's clients are stored and installed through
 * adapters that also hold this wrapper. destroy runs once and swaps in plain clients before
 * tearing the host down.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.taptap.instantgame.capability.dependency.webview.IGameWebChromeClient;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class GameWebViewImpl implements IGameWebView {
    public final WebViewHost host;
    public final int hostId;
    public final WebSettingsAdapter settings;
    public IGameWebViewClient webViewClient;
    public IGameWebChromeClient webChromeClient;
    public int documentId;
    public int minDrawn;
    public int minBridgeTicks;
    public int drawn;
    public int eventCount;
    public String reason;
    public boolean destroyed;
    public boolean handled;
    public boolean active;
    public int generation;
    public int keepAliveGeneration;
    public int failedDocumentId;
    public int lastDocumentId;
    public int keepAliveDocumentId;

    public GameWebViewImpl(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.host = new WebViewHost(context);
        // Each instance takes the next value of a process-wide atomic counter. Log lines carry it
        // as "host" to tell WebViews apart.
        this.hostId = WebViewIds.counter.incrementAndGet();
        this.reason = "";
        // -1 can never equal documentId, which starts at 0 and only grows, so -1 means "no
        // document recorded".
        this.failedDocumentId = -1;
        this.lastDocumentId = -1;
        this.keepAliveDocumentId = -1;
        WebViewHost view = this.host;
        WebViewHostTask listener = new WebViewHostTask(this, 2);
        view.listener = listener;
        // compareAndSet lets exactly one thread, the first to arrive, run this block in the whole
        // process. Later instances skip the diagnostics entirely.
        if (ProcessDiagnostics.isRegistered.compareAndSet(false, true)) {
            Object result;
            try {
                String processInfo = ProcessDiagnostics.describeProcess();
                String descArch = ProcessDiagnostics.describeRendererPriority(view);
                boolean hardware = view.isHardwareAccelerated();
                int layerType = view.getLayerType();
                int i = hostId;
                // Maps the layer type to a label: 0 is "none", 1 is "software", and any other
                // value is "hardware". A software layer (1) therefore logs "layer=software".
                result = Log.i("NshGame", "procprio:when=webview_created,host=" + i + "," + processInfo + ",renderer=" + descArch + ",hw_accel=" + hardware + ",layer="
                        + (layerType != 0 ? layerType != 1 ? "hardware" : "software" : "none"));
            } catch (Throwable th) {
                // A throw becomes a Result failure value, so exceptionOrNull below can tell it
                // from the int that Log.i returns and log only the exception's class name.
                result = ResultKt.createFailure(th);
            }
            Throwable error = ResultWrapper.exceptionOrNull(result);
            if (error != null) {
                int i = hostId;
                Log.i("NshGame", "procprio:when=webview_created," + "host" + '=' + i + ",error=" + error.getClass().getSimpleName());
            }
        }
        WebSettings origin = this.host.getSettings();
        Intrinsics.checkNotNullExpressionValue(origin, "getSettings(...)");
        // One adapter is created per WebView, and configureSettings passes this same instance to
        // every configurator.
        this.settings = new WebSettingsAdapter(origin);
    }

    public final void addJavascriptInterface(Object obj, String name) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(name, "name");
        this.host.addJavascriptInterface(obj, name);
    }

    public final void clearCache(boolean includeDiskFiles) {
        this.host.clearCache(includeDiskFiles);
    }

    public final void clearFormData() {
        this.host.clearFormData();
    }

    public final void clearHistory() {
        this.host.clearHistory();
    }

    public final void clearSslPreferences() {
        this.host.clearSslPreferences();
    }

    public final void configureSettings(Function1 configurator) {
        Intrinsics.checkNotNullParameter(configurator, "configurator");
        // Runs synchronously. The configurator's changes go through the adapter onto the host's
        // live WebSettings.
        configurator.invoke(this.settings);
    }

    public final void destroy() {
        // The destroyed flag makes repeated calls no-ops. It guards only this method, not the
        // other forwarders.
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        // Posted to the event bus before teardown begins, with a task that holds a reference to
        // this wrapper.
        EventBus.post(new WebViewHostTask(this, 0));
        WebViewHost host2 = this.host;
        // Installing default clients detaches the game adapters, so callbacks raised while loading
        // stops and the view is destroyed go to these instead of to the game's clients.
        WebChromeClient value = new WebChromeClient();
        host2.setWebChromeClient(value);
        WebViewClient value2 = new WebViewClient();
        host2.setWebViewClient(value2);
        host2.stopLoading();
        host2.removeAllViews();
        host2.destroy();
    }

    public final void evaluateJavascript(String script, Function1 callback) {
        Intrinsics.checkNotNullParameter(script, "script");
        // callback is not null-checked. It is wrapped together with this wrapper in a
        // WebViewValueCallback that the host calls with the script result.
        WebViewValueCallback resultCallback = new WebViewValueCallback(0, this, callback);
        this.host.evaluateJavascript(script, resultCallback);
    }

    public final Context getContext() {
        Context context = this.host.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        return context;
    }

    public final String getTitle() {
        return this.host.getTitle();
    }

    public final View getView() {
        return this.host;
    }

    public final float getViewAlpha() {
        return this.host.getAlpha();
    }

    public final int getViewHeight() {
        return this.host.getHeight();
    }

    public final int getViewLayerType() {
        return this.host.getLayerType();
    }

    public final int getViewScrollX() {
        return this.host.getScrollX();
    }

    public final int getViewScrollY() {
        return this.host.getScrollY();
    }

    public final int getViewVisibility() {
        return this.host.getVisibility();
    }

    public final int getViewWidth() {
        return this.host.getWidth();
    }

    public final boolean isHardwareAccelerated() {
        return this.host.isHardwareAccelerated();
    }

    public final void loadUrl(String url) {
        Object result;
        Intrinsics.checkNotNullParameter(url, "url");
        // Posted on every load, before the URL reaches the host.
        EventBus.post(new FrameGateArmAction(true, "load_url"));
        int i = this.hostId;
        // This flag is separate from the creation-time flag, so the first loadUrl in the process
        // logs once, even if a different WebView logged creation.
        if (ProcessDiagnostics.isReported.compareAndSet(false, true)) {
            try {
                result = Log.i("NshGame", "procprio:when=first_load_url,host=" + i + "," + ProcessDiagnostics.describeProcess());
            } catch (Throwable th) {
                result = ResultKt.createFailure(th);
            }
            Throwable error = ResultWrapper.exceptionOrNull(result);
            if (error != null) {
                Log.i("NshGame", "procprio:when=first_load_url,host=" + i + ",error=" + error.getClass().getSimpleName());
            }
        }
        // Incremented before the load starts, so the first load is document 1, the second is 2,
        // and so on.
        this.documentId++;
        this.host.loadUrl(url);
    }

    public final void onPause() {
        this.host.onPause();
    }

    public final void onResume() {
        this.host.onResume();
    }

    public final void requestFocus() {
        this.host.requestFocus();
    }

    public final void setWebChromeClient(IGameWebChromeClient igw) {
        Intrinsics.checkNotNullParameter(igw, "client");
        this.webChromeClient = igw;
        GameWebChromeClientAdapter client5 = new GameWebChromeClientAdapter(igw, this);
        // The adapter receives both the game client and this wrapper, so its callbacks can reach
        // wrapper state as well as the client.
        this.host.setWebChromeClient(client5);
    }

    public final void setWebViewClient(IGameWebViewClient igw) {
        Intrinsics.checkNotNullParameter(igw, "client");
        this.webViewClient = igw;
        GameWebViewClientAdapter client4 = new GameWebViewClientAdapter(igw, this);
        // The same pattern as setWebChromeClient: keep the game client, then install an adapter
        // built from it and this wrapper.
        this.host.setWebViewClient(client4);
    }

    public final void stopLoading() {
        this.host.stopLoading();
    }

    public final void reportMainFrameError(int code) {
        // Records the document current at the time of the error. For example, after two loadUrl
        // calls failedDocumentId becomes 2.
        this.failedDocumentId = this.documentId;
        Log.i("NshGame", "on_main_frame_error:code=" + code + ",host=" + hostId);
    }
}
