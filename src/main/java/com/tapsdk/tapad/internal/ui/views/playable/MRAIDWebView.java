/*
 * Provides a WebView for playable ads that turns on JavaScript, DOM storage, autoplay and
 * third-party cookies, and keeps the original values so it can restore them on destroy.
 * Construction creates a JsBridge exposed as Android and installs MRAIDWebViewClient. After each
 * page load, that client injects a script that defines mraid, super_html and wrappers around the
 * page's lifecycle functions, all of which call back into the bridge. Listeners reach the bridge
 * through setters, and the shared enabled flag makes teardown run only once, whether it comes from
 * onDestroy or from a renderer loss.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.PluginSession;
import com.tapsdk.tapad.internal.runtime.web.CreativeBridge;

public class MRAIDWebView extends WebView {
    public static final int DEFAULT_VALUE;

    /**
     * This field works as a destroyed flag. onDestroy and the client's onRenderProcessGone both
     * set it and both check it, so teardown happens at most once.
     */
    public boolean enabled;
    /**
     * Created in setupWebView and exposed to page JavaScript as Android. The client sets it to
     * null after a renderer loss.
     */
    public JsBridge bridge;
    /**
     * -1 means no page has started yet. The client writes elapsedRealtime here at each page start
     * and reads it back to compute the load duration.
     */
    public long pageStartTime = -1L;
    /**
     * Holds the settings that were in place before this view changed them; onDestroy writes them
     * back.
     */
    public RestoreWebSettings restoreSettings;
    /**
     * The current creative bridge. setDirichletCreativeBridge replaces it and detaches the old one
     * first; the client clears it after a renderer loss.
     */
    public CreativeBridge creativeBridge;
    /**
     * When it is set it must be a PluginSession, because reports cast it. setTelemetryListener
     * keeps the bridge's copy in step with this field.
     */
    public TelemetryListener telemetryListener;
    public PageFinishedListener pageFinishedListener;

    static {
        DEFAULT_VALUE = 0;
    }

    public MRAIDWebView(Context context) {
        super(context);
        // All three constructors share this setup, so every inflation path gets the same settings,
        // bridge and client.
        setupWebView(context);
    }

    public MRAIDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView(context);
    }

    public MRAIDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context ctx) {
        getSettings().getJavaScriptEnabled();
        getSettings().getDomStorageEnabled();
        getSettings().getMediaPlaybackRequiresUserGesture();
        getSettings().getMixedContentMode();
        // 记录原始设置，销毁时恢复
        WebSettingsSnapshot snapshot = new WebSettingsSnapshot();
        // The snapshot has to be read before the block below overwrites these settings; otherwise
        // onDestroy would restore the values this view set itself.
        snapshot.enableJavaScript = getSettings().getJavaScriptEnabled();
        snapshot.enableDomStorage = getSettings().getDomStorageEnabled();
        snapshot.mediaPlaybackRequiresUserGesture = getSettings().getMediaPlaybackRequiresUserGesture();
        snapshot.mixContentMode = getSettings().getMixedContentMode();
        restoreSettings = new RestoreWebSettings(snapshot);
        {
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);
            // 混合内容使用兼容模式
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // onDestroy restores only the four snapshotted settings. These three file-access flags
            // stay as they are set here.
            getSettings().setAllowFileAccess(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            // This lets the playable start audio or video without a user tap.
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        {
            getSettings().getJavaScriptEnabled();
            getSettings().getDomStorageEnabled();
            getSettings().getMediaPlaybackRequiresUserGesture();
            getSettings().getMixedContentMode();
            // 在 WebView 创建时立即启用第三方 Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Walks the wrapper chain until it reaches an Activity. For example, a theme wrapper
        // around an Activity is unwrapped once. If the chain ends without an Activity, the bridge
        // receives null.
        Context baseContext = ctx;
        while (baseContext instanceof ContextWrapper) {
            if (baseContext instanceof Activity) {
                break;
            }
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }

        Activity activity = baseContext instanceof Activity ? (Activity) baseContext : null;
        bridge = new JsBridge(activity);
        // telemetryListener has no value during construction, so the bridge starts without
        // telemetry until setTelemetryListener is called.
        bridge.telemetryListener = telemetryListener;
        // The name Android must match every Android.* call in the injected script.
        addJavascriptInterface(bridge, "Android");
        // The client keeps this view and reads and writes its fields directly.
        setWebViewClient(new MRAIDWebViewClient(this));
    }

    /**
     * Builds one self-invoking script in three parts. First it defines an mraid object backed by
     * the bridge. Then it defines super_html methods and sets super_html_channel. Last, it wraps
     * window.gameEnd, install, gameReady, renderFail, gameClose and gameRetry so each one notifies
     * the bridge and then calls the function it replaced.
     */
    private String getMraidJavaScript() {
        // If mraid already exists, the script returns at once, so injecting it again on a later
        // page finish leaves listeners and state alone. The state starts as loading and only
        // fireReadyEvent sets it to default, so getVersion returns null until then. Each wrapper
        // captures only the function present at injection, and a page that assigns the function
        // again afterwards replaces the wrapper. is_hide_download calls the bridge only when a
        // superHtmlIsHideDownload function exists on it; otherwise it returns false.
        return "(function() {" +
                "if (typeof mraid !== 'undefined') return;" +
                "window.mraid = {};" +
                "var state = 'loading';" +
                "var isViewable = true;" +
                "var listeners = {};" +
                "var exposurePercentage = 0.0;" +
                "var audioVolume = 1.0;" +
                "window.MRAID_ENV = JSON.parse(Android.getEnvironmentDetails());" +
                "mraid.getState = function() { return state; };" +
                "mraid.isViewable = function() { return isViewable; };" +
                "mraid.addEventListener = function(event, listener) {" +
                "if (!listeners[event]) listeners[event] = [];" +
                "listeners[event].push(listener);" +
                "};" +
                "mraid.removeEventListener = function(event, listener) {" +
                "if (listeners[event]) {" +
                "var index = listeners[event].indexOf(listener);" +
                "if (index !== -1) listeners[event].splice(index, 1);" +
                "}" +
                "};" +
                "mraid.fireEvent = function(event, args) {" +
                "if (listeners[event]) {" +
                "listeners[event].forEach(function(listener) {" +
                "try { listener(args); } catch(e) { console.log('MRAID event error:', e); }" +
                "});" +
                "}" +
                "};" +
                "mraid.close = function() {" +
                "Android.close();" +
                "};" +
                "mraid.open = function(url) {" +
                "Android.open(url);" +
                "};" +
                "mraid.expand = function(url) {" +
                "Android.expand(url || null);" +
                "};" +
                "mraid.getExpandProperties = function() {" +
                "return JSON.parse(Android.getExpandProperties());" +
                "};" +
                "mraid.setExpandProperties = function(properties) {" +
                "Android.setExpandProperties(JSON.stringify(properties));" +
                "};" +
                "mraid.getPlacementType = function() {" +
                "return 'inline';" +
                "};" +
                "mraid.getVersion = function() {" +
                "if (state === 'loading') return null;" +
                "return '3.0';" +
                "};" +
                "mraid.playVideo = function(url) {" +
                "Android.playVideo(url);" +
                "};" +
                "mraid.storePicture = function(url) {" +
                "Android.storePicture(url);" +
                "};" +
                "mraid.unload = function() {" +
                "Android.unload();" +
                "};" +
                "mraid.getLocation = function() {" +
                "var loc = Android.getLocation();" +
                "return loc === '-1' ? null : JSON.parse(loc);" +
                "};" +
                "mraid.getExposure = function() {" +
                "return {exposedPercentage: exposurePercentage, visibleRectangle: null, occlusionRectangles: null};" +
                "};" +
                "mraid.getAudioVolume = function() {" +
                "return audioVolume;" +
                "};" +
                "mraid.supports = function(feature) {" +
                "var supportedFeatures = ['sms', 'tel', 'calendar', 'storePicture', 'inlineVideo', 'location'];" +
                "if (feature === 'vpaid') return false;" +
                "return supportedFeatures.indexOf(feature) !== -1;" +
                "};" +
                "mraid.fireReadyEvent = function() {" +
                "state = 'default';" +
                "mraid.fireEvent('ready');" +
                "};" +
                "mraid.fireExposureChangeEvent = function(percentage) {" +
                "exposurePercentage = percentage;" +
                "Android.onExposureChange(percentage);" +
                "mraid.fireEvent('exposureChange', {exposedPercentage: percentage});" +
                "};" +
                "mraid.fireAudioVolumeChangeEvent = function(volume) {" +
                "audioVolume = volume;" +
                "Android.onAudioVolumeChange(volume * 100);" +
                "mraid.fireEvent('audioVolumeChange', {volumePercentage: volume * 100});" +
                "};" +
                "console.log('MRAID 3.0 initialized with environment:', window.MRAID_ENV);" +
                // super_html SDK 支持
                "window.super_html = window.super_html || {};" +
                "window.super_html_channel = 'applovin';" +
                "window.super_html.download = function() {" +
                "console.log('[super_html] download called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlDownload === 'function') {" +
                "Android.superHtmlDownload();" +
                "} else {" +
                "console.log('[super_html] original download method');" +
                "}" +
                "};" +
                "window.super_html.game_ready = function() {" +
                "console.log('[super_html] game_ready called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlGameReady === 'function') {" +
                "Android.superHtmlGameReady();" +
                "} else {" +
                "console.log('[super_html] original game_ready method');" +
                "}" +
                "if (typeof window.super_boot_engine === 'function') {" +
                "window.super_boot_engine();" +
                "}" +
                "};" +
                "window.super_html.is_hide_download = function(parameter) {" +
                "console.log('[super_html] is_hide_download called with parameter:', parameter);" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlIsHideDownload === 'function') {" +
                "if (parameter !== undefined) {" +
                "return Android.superHtmlIsHideDownload(String(parameter));" +
                "} else {" +
                "return Android.superHtmlIsHideDownload();" +
                "}" +
                "} else {" +
                "console.log('[super_html] original is_hide_download method');" +
                "return false;" +
                "}" +
                "};" +
                "window.super_html.game_end = function() {" +
                "console.log('[super_html] game_end called - showing toast');" +
                "if (typeof Android !== 'undefined' && typeof Android.superHtmlGameEnd === 'function') {" +
                "Android.superHtmlGameEnd();" +
                "} else {" +
                "console.log('[super_html] original game_end method');" +
                "}" +
                "};" +
                "console.log('[WebView] super_html methods overridden with toast notifications');" +
                // 监听 window 的游戏生命周期方法调用
                "(function() {" +
                "var originalGameEnd = window.gameEnd;" +
                "window.gameEnd = function() {" +
                "console.log('[Window] gameEnd called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameEnd === 'function') {" +
                "Android.onGameEnd();" +
                "}" +
                "if (typeof originalGameEnd === 'function') {" +
                "return originalGameEnd.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "(function() {" +
                "var originalInstall = window.install;" +
                "window.install = function() {" +
                "console.log('[Window] install called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onInstall === 'function') {" +
                "Android.onInstall();" +
                "}" +
                "if (typeof originalInstall === 'function') {" +
                "return originalInstall.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "(function() {" +
                "var originalGameReady = window.gameReady;" +
                "window.gameReady = function() {" +
                "console.log('[Window] gameReady called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameReady === 'function') {" +
                "Android.onGameReady();" +
                "}" +
                "if (typeof originalGameReady === 'function') {" +
                "return originalGameReady.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "(function() {" +
                "var originalRenderFail = window.renderFail;" +
                "window.renderFail = function() {" +
                "console.log('[Window] renderFail called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onRenderFail === 'function') {" +
                "Android.onRenderFail();" +
                "}" +
                "if (typeof originalRenderFail === 'function') {" +
                "return originalRenderFail.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "(function() {" +
                "var originalGameClose = window.gameClose;" +
                "window.gameClose = function() {" +
                "console.log('[Window] gameClose called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameClose === 'function') {" +
                "Android.onGameClose();" +
                "}" +
                "if (typeof originalGameClose === 'function') {" +
                "return originalGameClose.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "(function() {" +
                "var originalGameRetry = window.gameRetry;" +
                "window.gameRetry = function() {" +
                "console.log('[Window] gameRetry called - 透传模式');" +
                "if (typeof Android !== 'undefined' && typeof Android.onGameRetry === 'function') {" +
                "Android.onGameRetry();" +
                "}" +
                "if (typeof originalGameRetry === 'function') {" +
                "return originalGameRetry.apply(this, arguments);" +
                "}" +
                "};" +
                "})();" +
                "console.log('[WebView] Window game methods monitoring enabled (透传模式)');" +
                "})();";
    }

    // 注入 MRAID 脚本，完成后上报 MRAID 版本
    public final void ensureMraidScriptInjection() {
        // The callback runs once the script has been evaluated. It receives the script's result,
        // and reportMraidVersion does not use it.
        this.evaluateJavascript(getMraidJavaScript(), this::reportMraidVersion);
    }

    public void setTelemetryListener(TelemetryListener listener) {
        this.telemetryListener = listener;
        // bridge is null after a renderer loss, and from then on the listener is kept only on this
        // view.
        if (bridge != null) {
            bridge.telemetryListener = listener;
        }
    }

    public void setGameLifeCircleInterface(GameLifeCircleListener listener) {
        // This listener is stored only on the bridge, so it is lost once the bridge is cleared,
        // and a call made while bridge is null has no effect.
        if (bridge != null) {
            bridge.gameLifeCircleListener = listener;
        }
    }

    public final void isGameMuted(final MuteStateCallback callback) {
        // The page must define window.isGameMuted. evaluateJavascript delivers the result as JSON
        // text, so a boolean true arrives as the string true.
        this.evaluateJavascript("window.isGameMuted();", value -> dispatchMuteState(callback, value));
    }

    public static void dispatchMuteState(MuteStateCallback callback, String value) {
        // Only the exact text true counts as muted. Null, or a quoted string such as "true",
        // counts as not muted.
        boolean muted = "true".equals(value);
        if (callback != null) {
            callback.onResult(muted);
        }
    }

    public final void mute() {
        // The result is discarded, and the page must define window.forceMuted.
        this.evaluateJavascript("window.forceMuted(true);", null);
    }

    public final void unmute() {
        this.evaluateJavascript("window.forceMuted(false);", null);
    }

    public void setOnPageFinishedListener(PageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }

    /** The playable controller's bridge hears when the page has loaded. */
    public final void attachBridge(PageFinishedListener bridge) {
        // Only one page-finished listener is held, so this replaces any earlier one.
        setOnPageFinishedListener(bridge);
    }

    public void setDirichletCreativeBridge(CreativeBridge bridge) {
        // The old bridge is detached first, so at most one bridge is attached at a time. Passing
        // null only detaches.
        if (creativeBridge != null) {
            creativeBridge.detach();
        }
        creativeBridge = bridge;
        if (creativeBridge != null) {
            creativeBridge.attach(this);
        }
    }

    public final void onDestroy() {
        // Returns at once after an earlier onDestroy or a renderer loss, because both set this
        // flag.
        if (enabled) {
            return;
        }
        enabled = true;
        {
            getSettings().getJavaScriptEnabled();
            getSettings().getDomStorageEnabled();
            getSettings().getMediaPlaybackRequiresUserGesture();
            getSettings().getMixedContentMode();
        }
        {
            // Writes back the four values captured in setupWebView.
            getSettings().setJavaScriptEnabled(restoreSettings.enableJavaScript);
            getSettings().setDomStorageEnabled(restoreSettings.enableDomStorage);
            getSettings().setMediaPlaybackRequiresUserGesture(restoreSettings.mediaPlaybackRequiresUserGesture);
            getSettings().setMixedContentMode(restoreSettings.mixContentMode);
        }
        // 在 WebView 销毁时禁用第三方 Cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false);
        // The creative bridge is detached and dropped before the view is destroyed.
        if (creativeBridge != null) {
            creativeBridge.detach();
            creativeBridge = null;
        }
        {
            getSettings().getJavaScriptEnabled();
            getSettings().getDomStorageEnabled();
            getSettings().getMediaPlaybackRequiresUserGesture();
            getSettings().getMixedContentMode();
        }

        // destroy() comes last, because the WebView must not be used after it.
        destroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The typeof guard skips the event when the script has not been injected yet, for example
        // before the first page finishes loading.
        evaluateJavascript("if(typeof mraid !== 'undefined') { mraid.fireEvent('viewableChange', {viewable: true}); }", null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        evaluateJavascript("if(typeof mraid !== 'undefined') { mraid.fireEvent('viewableChange', {viewable: false}); }", null);
    }

    /**
     * The version argument from script evaluation is not used; the report always carries 3.0.
     */
    public final void reportMraidVersion(String version) {
        if (telemetryListener != null) {
            CoreViewRenderer.report(
                ((PluginSession) telemetryListener).reporter,
                22,
                new Object[] {
                    "mraid_version", "3.0"
                }
            );
        }
    }
}
