/*
 * Tracks one WebView page load at a time. onPageStarted cancels any pending DOM tracking job and
 * clears the per-load error and report flags. The two error methods record what failed and
 * normally forward only the first failure of a load to the optional error callback. onPageFinished
 * snapshots the view, then launches a RuntimeLoadCoroutine job. reportPageLoad turns the recorded
 * state into a PageLoadEvent, at most once per load, and runs it on the IO dispatcher, while
 * destroy cancels the tracking job and any scope this client created itself.
 */
package com.taptap.h5game.container.web;

import kotlin.text.StringsKt;
import android.content.Context;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.bean.GameInfo;
import com.taptap.instantgame.capability.dependency.webview.IGameWebView;
import com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient;

import java.util.Set;

import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.CommonUtils3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlinx.coroutines.CoroutineDispatcher;
import unnamed.DomInfo;
import kotlinx.coroutines.GlobalScope;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogChannel;
import unnamed.PageLoadEvent;
import unnamed.PageLoadFields;
import kotlinx.coroutines.SupervisorKt;
import unnamed.RuntimeLoadCoroutine;
import unnamed.StringUtils;
import unnamed.ThemisSdkUtils;
import unnamed.ViewSnapshot;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class GameWebViewClient implements IGameWebViewClient {
    public static final String TAG = "GameWebViewClient";
    private final Function2 onPageFinished;
    private final Function2 onPageStarted;
    private final Function4 onReceivedError;
    /**
     * Wall-clock milliseconds taken in onPageStarted and passed unchanged into the PageLoadEvent.
     */
    private long pageStartTime;
    private final CoroutineScope coroutineScope;
    /**
     * Created lazily only when no scope was supplied and reused across loads. This client owns it,
     * so destroy cancels it.
     */
    private CoroutineScope fallbackScope;
    /**
     * At most one tracking job is kept, and it is cancelled by the next onPageStarted,
     * trackPageDomInfo or destroy.
     */
    private Job domTrackJob;
    private boolean isError;
    /**
     * The three last-error values stay null until an error arrives in the current load and are
     * cleared again by onPageStarted.
     */
    private Integer lastErrorCode;
    private String lastErrorDescription;
    private Integer lastHttpErrorCode;
    /**
     * Set only by main-frame HTTP errors. onReceivedError leaves it unchanged.
     */
    private boolean isMainFrameError;
    /**
     * Shared once-only guard between both error methods. onReceivedError sets it too, without
     * checking the frame.
     */
    private boolean hasNotifiedMainFrameError;
    /**
     * Lets reportPageLoad run once per load cycle. onPageStarted clears it.
     */
    private boolean hasReportedPageLoad;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public final boolean isError() {
        return this.isError;
    }

    public final void setError(boolean isError) {
        this.isError = isError;
    }

    public GameWebViewClient(Function2 onPageStarted, Function2 onPageFinished, Function4 onReceivedError, CoroutineScope coroutineScope) {
        this.onPageStarted = onPageStarted;
        this.onPageFinished = onPageFinished;
        this.onReceivedError = onReceivedError;
        this.coroutineScope = coroutineScope;
    }

    public final DomInfo parseDOMInfo(String raw) {
        LogChannel logger = AppLog.Logger2;
        try {
            // A null raw throws here and lands in the catch, so the method returns null rather
            // than throwing.
            logger.d(TAG, "Parsing DOM info, raw result length: " + raw.length());
            // The script result arrives as a quoted JSON string with escaped quotes
            String json = StringUtils.replace(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) raw).toString(), "\""), "\\\"", "\"");
            // For raw text like "{\"bodyExists\":true}" with surrounding spaces, trimming, quote
            // removal and unescaping give {"bodyExists":true}. Only escaped quotes are rewritten,
            // and other backslash escapes are left for JSONObject to read.
            JSONObject dom = new JSONObject(json);
            // A script-reported error returns null, just like a parse failure, so callers cannot
            // tell the two apart.
            if (dom.has("error")) {
                logger.e(TAG, "DOM diagnostic script error: " + dom.getString("error"));
                return null;
            }
            // Missing keys fall back to defaults (opacity "1", sizes "0px", tags "none", numbers
            // 0), so even {} parses into a DomInfo.
            boolean bodyExists = dom.optBoolean("bodyExists", false);
            int bodyChildrenCount = dom.optInt("bodyChildrenCount", 0);
            int bodyTextLength = dom.optInt("bodyTextLength", 0);
            String bodyDisplay = dom.optString("bodyDisplay", "");
            Intrinsics.checkNotNullExpressionValue(bodyDisplay, "optString(...)");
            String bodyVisibility = dom.optString("bodyVisibility", "");
            Intrinsics.checkNotNullExpressionValue(bodyVisibility, "optString(...)");
            String bodyOpacity = dom.optString("bodyOpacity", "1");
            Intrinsics.checkNotNullExpressionValue(bodyOpacity, "optString(...)");
            String bodyWidth = dom.optString("bodyWidth", "0px");
            Intrinsics.checkNotNullExpressionValue(bodyWidth, "optString(...)");
            String bodyHeight = dom.optString("bodyHeight", "0px");
            Intrinsics.checkNotNullExpressionValue(bodyHeight, "optString(...)");
            String bodyBackgroundColor = dom.optString("bodyBackgroundColor", "");
            Intrinsics.checkNotNullExpressionValue(bodyBackgroundColor, "optString(...)");
            String htmlDisplay = dom.optString("htmlDisplay", "");
            Intrinsics.checkNotNullExpressionValue(htmlDisplay, "optString(...)");
            String htmlVisibility = dom.optString("htmlVisibility", "");
            Intrinsics.checkNotNullExpressionValue(htmlVisibility, "optString(...)");
            int viewportWidth = dom.optInt("viewportWidth", 0);
            int viewportHeight = dom.optInt("viewportHeight", 0);
            int scrollHeight = dom.optInt("scrollHeight", 0);
            String firstChildTag = dom.optString("firstChildTag", "none");
            Intrinsics.checkNotNullExpressionValue(firstChildTag, "optString(...)");
            String firstChildDisplay = dom.optString("firstChildDisplay", "none");
            Intrinsics.checkNotNullExpressionValue(firstChildDisplay, "optString(...)");
            DomInfo domInfo = new DomInfo(bodyExists, bodyChildrenCount, bodyTextLength, bodyDisplay, bodyVisibility, bodyOpacity, bodyWidth, bodyHeight, bodyBackgroundColor, htmlDisplay, htmlVisibility, viewportWidth, viewportHeight, scrollHeight, firstChildTag, firstChildDisplay);
            logger.d(TAG, "DOM info parsed successfully: bodyExists=" + bodyExists + ", children=" + bodyChildrenCount);
            return domInfo;
        } catch (Exception e) {
            logger.e(TAG, "Failed to parse DOM info from: " + raw, e);
            return null;
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient
    public void onPageStarted(IGameWebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        // The previous page's tracking job is cancelled before the flags below are cleared, so it
        // does not keep running into the new load.
        Job job = this.domTrackJob;
        if (job != null) {
            job.cancel(null);
        }
        this.domTrackJob = null;
        this.isError = false;
        this.pageStartTime = System.currentTimeMillis();
        this.lastErrorCode = null;
        this.lastErrorDescription = null;
        this.lastHttpErrorCode = null;
        this.isMainFrameError = false;
        this.hasNotifiedMainFrameError = false;
        // Clearing this allows exactly one new report for the load that starts now.
        this.hasReportedPageLoad = false;
        // The host callback runs after the reset, so it sees isError as false.
        Function2 callback = this.onPageStarted;
        if (callback != null) {
            callback.invoke(webView, url);
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient
    public void onPageFinished(IGameWebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "webView");
        // The snapshot is taken before the host callback and requestFocus run, so it records the
        // view as it was when the page finished.
        ViewSnapshot viewSnapshot = new ViewSnapshot(view.getViewVisibility(), view.getViewAlpha(), view.getViewWidth(), view.getViewHeight(), view.isHardwareAccelerated(), view.getViewLayerType(), view.getViewScrollX(), view.getViewScrollY());
        Function2 callback = this.onPageFinished;
        if (callback != null) {
            callback.invoke(view, url);
        }
        view.requestFocus();
        // Repeated onPageFinished calls for one load replace the earlier tracking job, so only the
        // newest one keeps running.
        trackPageDomInfo(view, url, viewSnapshot);
    }

    @Override // com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient
    public boolean shouldOverrideUrlLoading(IGameWebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "webView");
        AppLog.Logger2.d(TAG, "shouldOverrideUrlLoading: " + url);
        // Always returns false, so every navigation is left to the WebView and is only logged
        // here.
        return false;
    }

    @Override // com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient
    public void onReceivedHttpError(IGameWebView view, String url, boolean isMainFrame, int statusCode) {
        Intrinsics.checkNotNullParameter(view, "webView");
        // Subframe HTTP errors are ignored entirely.
        if (isMainFrame) {
            this.isError = true;
            this.isMainFrameError = true;
            this.lastHttpErrorCode = Integer.valueOf(statusCode);
            AppLog.Logger2.e(TAG, "Main frame HTTP error! Page load failed: statusCode=" + statusCode);
            // State is recorded for any main-frame status, even below 400. The callback fires only
            // for 400 and above, and only if no error has been forwarded yet in this load.
            if (statusCode < 400 || this.hasNotifiedMainFrameError) {
                return;
            }
            this.hasNotifiedMainFrameError = true;
            Function4 errorCallback = this.onReceivedError;
            if (errorCallback != null) {
                // The status is negated as the error code, e.g. 404 is passed as -404 with
                // description "HTTP 404".
                errorCallback.invoke(view, -statusCode, "HTTP " + statusCode, url);
            }
        }
    }

    @Override // com.taptap.instantgame.capability.dependency.webview.IGameWebViewClient
    public void onReceivedError(IGameWebView view, int errorCode, String description, String failingUrl) {
        Intrinsics.checkNotNullParameter(view, "webView");
        // Recorded for every call with no frame check, and each call overwrites the previous code
        // and description.
        this.isError = true;
        this.lastErrorCode = Integer.valueOf(errorCode);
        this.lastErrorDescription = description;
        // "render process gone" is always forwarded, even after an earlier notification. Other
        // errors are forwarded only if nothing, including an HTTP error, was forwarded yet in this
        // load.
        if (Intrinsics.areEqual(description, "render process gone") || !this.hasNotifiedMainFrameError) {
            this.hasNotifiedMainFrameError = true;
            Function4 errorCallback = this.onReceivedError;
            if (errorCallback != null) {
                errorCallback.invoke(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Only the fallback scope is cancelled, and a supplied scope is left to its owner. If
     * onPageFinished runs after this with no supplied scope, a fresh fallback scope is created.
     */
    public final void destroy() {
        Job job = this.domTrackJob;
        if (job != null) {
            job.cancel(null);
        }
        this.domTrackJob = null;
        CoroutineScope coroutineScope = this.fallbackScope;
        if (coroutineScope != null) {
            ThemisSdkUtils.cancelScope(coroutineScope);
        }
        this.fallbackScope = null;
    }

    private final void trackPageDomInfo(IGameWebView webView, String url, ViewSnapshot viewSnapshot) {
        CoroutineScope fallbackScope;
        Job job = this.domTrackJob;
        if (job != null) {
            job.cancel(null);
        }
        // The supplied scope wins. Otherwise the fallback scope is built once and reused.
        CoroutineScope coroutineScope = this.coroutineScope;
        if (coroutineScope != null) {
            fallbackScope = coroutineScope;
        } else {
            CoroutineScope existingFallback = this.fallbackScope;
            if (existingFallback == null) {
                // With a SupervisorJob, a failed tracking job does not cancel the fallback scope
                // for later loads.
                Job createDefault = SupervisorKt.SupervisorJob(null);
                fallbackScope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(createDefault, Dispatchers.getMain().getImmediate()));
                this.fallbackScope = fallbackScope;
            } else {
                fallbackScope = existingFallback;
            }
        }
        // The job is dispatched on Dispatchers.Main whatever the scope's own dispatcher is, and it
        // is stored so later calls can cancel it.
        this.domTrackJob = BuildersKt.launch(fallbackScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new RuntimeLoadCoroutine(webView, this, url, viewSnapshot, null));
    }

    public final void reportPageLoad(IGameWebView webView, String url, DomInfo domInfo, ViewSnapshot webViewSnapshot) {
        LogChannel logger = AppLog.Logger2;
        // The flag is set before the context check, so a context that is not H5GameActivity still
        // uses up this load's single report.
        if (this.hasReportedPageLoad) {
            logger.d(TAG, "Page load already reported for this load cycle, skipping");
            return;
        }
        this.hasReportedPageLoad = true;
        Context context = webView.getContext();
        if (!(context instanceof H5GameActivity)) {
            logger.w(TAG, "Context is not H5GameActivity, skip reporting");
            return;
        }
        GameInfo gameInfoBuildGameInfo = ((H5GameActivity) context).buildRunningGameInfo();
        Set fieldNames = PageLoadFields.names;
        String title = webView.getTitle();
        // The per-load fields are read into the event now, so a later onPageStarted reset does not
        // change what gets reported.
        boolean isError = this.isError;
        Integer lastErrorCode = this.lastErrorCode;
        String lastErrorDescription = this.lastErrorDescription;
        Integer lastHttpErrorCode = this.lastHttpErrorCode;
        boolean isMainFrameError = this.isMainFrameError;
        long pageStartTime = this.pageStartTime;
        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
        PageLoadEvent pageLoadEvent = new PageLoadEvent(gameInfoBuildGameInfo, url, title, isError, lastErrorCode, lastErrorDescription, lastHttpErrorCode, isMainFrameError, pageStartTime, domInfo, webViewSnapshot, null);
        // The report runs in GlobalScope, so destroy() does not cancel it.
        BuildersKt.launch(GlobalScope.INSTANCE, ioDispatcher, CoroutineStart.DEFAULT, pageLoadEvent);
    }

    /**
     * Mask 15 sets all four default bits, so every argument is null. With no callbacks and no
     * scope, DOM tracking uses the fallback scope.
     */
    public GameWebViewClient() {
        this(null, null, null, null, 15, null);
    }

    /**
     * Each mask bit swaps one argument for null: 1 onPageStarted, 2 onPageFinished, 4
     * onReceivedError, 8 the scope.
     */
    public /* synthetic */ GameWebViewClient(Function2 onPageStarted, Function2 onPageFinished, Function4 onReceivedError, CoroutineScope coroutineScope, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        this((defaultsMask & 1) != 0 ? null : onPageStarted, (defaultsMask & 2) != 0 ? null : onPageFinished, (defaultsMask & 4) != 0 ? null : onReceivedError, (defaultsMask & 8) != 0 ? null : coroutineScope);
    }
}
