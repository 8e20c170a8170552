/*
 * Hosts one ad surface in an Activity. It reads surface and instance ids from the launching intent
 * and takes the module, payload, render mode and options from the runtime's surface registry. It
 * then builds a container and a CoreViewRenderer, and waits until the container's size and
 * safe-area insets hold steady before asking the WasmModule to render. Lifecycle, focus, memory,
 * permission, result, intent and configuration callbacks reach the runtime only while
 * runIfWasmActive's checks pass. A core fault either switches the page to a FallbackSession fed
 * from the binding's fallback bytes or sends a single onFallbackTerminal event. The generation
 * counter and the settling, presented and terminalSent flags are the shared state that order these
 * paths.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.runtime.SurfaceCallback;
import com.tapsdk.tapad.internal.runtime.SurfaceBinding;
import com.tapsdk.tapad.internal.runtime.SurfaceRegistry;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.fallback.CodeMapper;
import com.tapsdk.tapad.internal.runtime.fallback.FallbackDispatchers;
import com.tapsdk.tapad.internal.runtime.fallback.FallbackPolicy;
import com.tapsdk.tapad.internal.runtime.fallback.FallbackRenderer;
import com.tapsdk.tapad.internal.runtime.fallback.FallbackSession;
import com.tapsdk.tapad.internal.runtime.fallback.TerminationEvent;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;
import com.tapsdk.tapad.internal.runtime.plugin.DownloadItem;
import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderSlot;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderState;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionTracker;
import com.tapsdk.tapad.internal.runtime.plugin.SurfaceWindowWatcher;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionChangeListener;
import com.tapsdk.tapad.internal.runtime.plugin.ViewTracker;
import com.tapsdk.tapad.internal.runtime.plugin.utils.ScreenOrientation;
import com.tapsdk.tapad.internal.runtime.view.MediaSlotView;
import com.tapsdk.tapad.internal.runtime.web.WebCreativeView;
import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.CoreCallback;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityCallbackTask;
import unnamed.ActivityResultTask;
import unnamed.ActivityTask;
import unnamed.CallbackDispatcher3;
import unnamed.CodeSwitchRunnable;
import unnamed.ConfigChangeTask;
import unnamed.DispatchingCallback;
import unnamed.GameTaskRunnable;
import unnamed.GenericCallback;
import unnamed.HostNotifyTask;
import unnamed.LayoutChangeRelay;
import unnamed.SceneCallback;
import unnamed.TaskRunner;
import unnamed.WindowInsetsApi30;
import unnamed.WindowParamsHelper;
import unnamed.WindowStateTask;

public abstract class BaseAdActivity extends Activity implements SurfaceCallback {

    /**
     * Delay before relayoutRunnable runs after a configuration or layout change; because
     * removeCallbacks precedes every postDelayed, a burst of changes within 64 ms collapses into
     * one run.
     */
    private static final long SIZE_SETTLE_DELAY_MS = 64L;
    /**
     * Poll interval of the settle loop; with MAX_SETTLE_STEPS of 120 the loop retries for roughly
     * 120 × 16 = 1920 ms after its first step before giving up.
     */
    private static final long SETTLE_STEP_MS = 16L;
    private static final int MAX_SETTLE_STEPS = 120;
    /**
     * The two provider render modes; sendSurfaceReady maps each to its own safe-area render call,
     * and any other renderMode string is passed through as the function name itself.
     */
    private static final String SURFACE_KIND_AD_RENDER = "ad_render";
    private static final String SURFACE_KIND_AD_RENDER_INTERSTITIAL = "ad_render_interstitial";
    private static final String DEFAULT_RENDER_MODE = SURFACE_KIND_AD_RENDER;
    /**
     * Tolerance in dp for inset comparison: 24.0 against 24.4 counts as equal, 24.0 against 24.6
     * does not.
     */
    private static final float POINT_EPSILON = 0.5f;
    /**
     * The settle loop needs two consecutive identical reads: the first valid read sets the count
     * to 1, an unchanged second read raises it to 2 and commits.
     */
    private static final int MIN_STABLE_LAYOUT_TICKS = 2;
    /**
     * Size differences under 2 px count as unchanged, so 1080 versus 1081 is ignored while 1080
     * versus 1082 triggers a relayout.
     */
    private static final int SIZE_STABLE_EPSILON = 2;

    /**
     * Both ids stay -1 until read from the intent; onCreate finishes the page if either is still
     * negative.
     */
    public int surfaceId = -1;
    public int instanceId = -1;
    public FrameLayout container;
    public WasmModule wasmModule;
    public CoreViewRenderer adPlugin;
    public MediaSlotView renderView;
    /**
     * Replaced by the registry binding's entry in onCreate; compared against the mode constants to
     * decide between the settle path and a direct post.
     */
    public String renderMode = DEFAULT_RENDER_MODE;
    public SurfaceOptions renderState = new SurfaceOptions();
    public SurfaceWindowWatcher interstitialOverlay;
    public Object backCallback;
    public Object adPayload;
    /**
     * Render task held for provider modes until the viewport settles; requestSettle does nothing
     * while it is null, and onDestroy clears it.
     */
    public Runnable pendingRender;
    public boolean renderStarted;
    /**
     * Last viewport committed by the settle loop, in pixels and dp insets; requestSettle and
     * handleLayoutChange compare fresh readings against these values.
     */
    public int viewportWidth = -1;
    public int viewportHeight = -1;
    public float[] viewportInsets = null;
    /**
     * Set only when a settle loop commits; before that, requestSettle always starts a loop and
     * handleLayoutChange ignores layout passes.
     */
    public boolean viewportReady;
    /**
     * Bumped by every new settle loop and by onDestroy; each loop step carries the token it
     * started with and stops once the counter has moved on.
     */
    public int generation;
    /**
     * True between IoniaManager.onShow and onClose, so touches are reported only while shown and
     * onShow is not repeated on every resume.
     */
    public boolean touchEnabled;
    /**
     * Set when settleRunnable is posted from onProviderViewsChanged and cleared by
     * bindProviderView or releaseRenderer, so a burst of view changes yields one post.
     */
    public boolean layoutPending;
    /**
     * Attribution tracker whose listener list currently holds sceneListener; both are replaced
     * together in bindRenderer and dropped together in releaseRenderer.
     */
    public AttributionTracker rendererHost;
    public AttributionChangeListener sceneListener;
    /**
     * Attribution snapshot last handed to the provider; bindProviderView skips work when a new
     * snapshot matches it.
     */
    public AttributionState lastRender;
    public boolean providerRendered;
    /**
     * True while a settle loop is in flight; requestSettle does not start a second loop, and every
     * exit path of the loop resets it.
     */
    public boolean settling;

    /**
     * Set once onCreate has attached the surface host; onDestroy notifies the core of teardown
     * only when this is true.
     */
    public boolean rendered;
    /**
     * Set by onCorePresentationCommitted or onAdShow; after that, a core failure ends in a
     * terminal event instead of a fallback takeover.
     */
    public boolean presented;
    public boolean fallbackActive;
    /**
     * Guards sendFallbackTerminal so at most one onFallbackTerminal event is dispatched per page.
     */
    public boolean terminalSent;
    /**
     * Once true, runIfWasmActive and the resume, pause and destroy notifications stop calling into
     * the runtime for this page.
     */
    public boolean coreFailed;
    public byte[] fallbackBytes;
    public FallbackSession fallbackRuntime;
    /**
     * Kept as fixed instances so removeCallbacks and removeOnLayoutChangeListener can cancel
     * exactly the objects that were posted or added.
     */
    public final Runnable relayoutRunnable = new ActivityTask(this, 1);
    public final Runnable settleRunnable = new ActivityTask(this, 2);
    public final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeRelay(this, 0);

    /**
     * Forwards the strongest trim level, TRIM_MEMORY_COMPLETE, to the shared runtime regardless of
     * the current memory state.
     */
    public static void trimRuntimeMemory() {
        DirichletRuntime dr = DirichletRuntime.getInstance();
        dr.onMemoryPressure(TRIM_MEMORY_COMPLETE);
    }

    /**
     * Container background taken from the surface options, applied once when the container is
     * created.
     */
    public int backgroundColor() {
        return renderState.containerBackgroundColor;
    }

    // SurfaceCallback entry
    @Override
    public final void onSurfaceEvent(String eventName, String detailJson) {
        postCoreEvent(eventName, detailJson);
    }

    /**
     * Events for an instance the runtime no longer holds are dropped; others are queued onto the
     * UI thread, so callers may invoke this from any thread.
     */
    public final void postCoreEvent(String eventName, String detailJson) {
        if (!DirichletRuntime.getInstance().hasInstance(instanceId)) {
            return;
        }
        runOnUiThread(new ActivityCallbackTask(this, eventName, detailJson, 1));
    }

    /**
     * requestFallback re-posts itself to the main thread when needed, so faults may be reported
     * from any thread.
     */
    public final void handleCoreFault(String faultKind, String detail) {
        requestFallback(faultKind, detail);
    }

    @Override
    public final void closeOnMainThread() {
        // Queues the close task on the UI thread so a runtime thread can close the page.
        runOnUiThread(new ActivityTask(this, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // On API 26 the requested orientation is cleared before the activity is created
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Reflection on a private Activity field; any failure is swallowed and creation
            // continues with the stored orientation unchanged.
            try {
                Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfo.setAccessible(true);
                ActivityInfo aInfo = (ActivityInfo) mActivityInfo.get(this);
                if (aInfo != null && aInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    aInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                mActivityInfo.setAccessible(false);
            } catch (Exception e) {
                // ignore
            }
        }
        super.onCreate(savedInstanceState);
        // Registered before anything can finish the page, so onDestroy always has a matching
        // callback to unregister on API 33 and later.
        registerBackCallback();

        Intent intent = getIntent();
        surfaceId = intent.getIntExtra("surface_id", -1);
        instanceId = intent.getIntExtra("instance_id", -1);
        // A live registry binding overrides the instance id passed in the intent and supplies the
        // module, payload, mode and state. A binding with no options gets default SurfaceOptions.
        SurfaceBinding bound = DirichletRuntime.getInstance().surfaceRegistry.get(surfaceId);
        // A negative surface id skips the lookup result, leaving module null so the validity check
        // below finishes the page.
        if (surfaceId >= 0 && bound != null) {
            instanceId = bound.instanceId;
            wasmModule = bound.module;
            adPayload = bound.adPayload;
            renderMode = bound.entry;
            renderState = bound.options == null ? new SurfaceOptions() : bound.options;
        }

        // Screen-on and bar styling are applied before setContentView so the first frame already
        // uses the requested window mode.
        if (renderState.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        applyWindowInsets();
        Window window = getWindow();
        if (window != null) {
            try {
                // Stops the window from fitting system bars and lets content extend into cutouts;
                // the always mode needs API 30, older releases from API 28 use short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsApi30.disableFitsSystemWindows(window);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    android.view.WindowManager.LayoutParams lp = window.getAttributes();
                    WindowParamsHelper.applyCutoutMode(lp, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                            : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(lp);
                }
            } catch (Exception ignored) {
            }
        }

        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Without a valid surface, instance, module and live runtime instance nothing can render,
        // so the surface is released and the page finishes before any callback is registered.
        if (surfaceId < 0 || instanceId < 0 || wasmModule == null || !runtime.hasInstance(instanceId)) {
            runtime.releaseSurface(surfaceId);
            finish();
            return;
        }
        // From here onward the registry can deliver surface events to this page; onDestroy removes
        // the registration.
        runtime.surfaceRegistry.addCallback(surfaceId, this);

        // A provider payload may supply its own container; any failure falls back to a plain
        // FrameLayout.
        if (adPayload instanceof AdRenderer) {
            try {
                container = ((AdRenderer) adPayload).createContainer(this);
            } catch (Throwable ignored) {
            }
        }
        if (container == null) {
            container = new FrameLayout(this);
        }
        container.setBackgroundColor(backgroundColor());
        setContentView(container);
        // Layout changes feed handleLayoutChange, which re-arms the relayout once the viewport has
        // been committed.
        container.addOnLayoutChangeListener(layoutChangeListener);

        // Only the interstitial mode watches the container's window; onWindowFocusChanged forwards
        // focus itself only when no watcher exists.
        if (SURFACE_KIND_AD_RENDER_INTERSTITIAL.equals(renderMode)) {
            interstitialOverlay = new SurfaceWindowWatcher(container,
                    new DispatchingCallback(this, 3));
        }
        adPlugin = new CoreViewRenderer(this, container, runtime, instanceId, surfaceId);
        if ((SURFACE_KIND_AD_RENDER.equals(renderMode)
                || SURFACE_KIND_AD_RENDER_INTERSTITIAL.equals(renderMode))
                && adPayload instanceof AdRenderer) {
            CoreViewRenderer plugin = adPlugin;
            // Builds the view tracker lazily and tracks every already-registered slot marked as
            // tracked; slots without a view are skipped.
            if (plugin.viewTracker == null) {
                plugin.viewTracker = new ViewTracker(plugin.rootContainer);
                for (int i = 0; i < plugin.slots.size(); i++) {
                    if (((ProviderSlot) plugin.slots.valueAt(i)).tracked) {
                        View view = plugin.views.get(plugin.slots.keyAt(i));
                        if (view != null) {
                            plugin.viewTracker.track(view, true);
                        }
                    }
                }
            }
            // The promotion is shown only in the plain ad mode and only when the container carries
            // a true tag under the promotion control id.
            if (SURFACE_KIND_AD_RENDER.equals(renderMode)
                    && Boolean.TRUE.equals(container.getTag(
                    R.id.tapad_dirichlet_provider_control_promotion))) {
                adPlugin.showPromotion();
            }
        }
        // Attaches the renderer as the surface host; onResume repeats the attach and onDestroy
        // detaches it.
        runtime.attachSurfaceHost(surfaceId, adPlugin);
        rendered = true;
        if (wasmModule == null) {
            finish();
            return;
        } else {
            // A null renderMode is treated as the plain ad mode.
            String surfaceKind = renderMode != null ? renderMode : SURFACE_KIND_AD_RENDER;
            boolean providerAdSurface = SURFACE_KIND_AD_RENDER.equals(surfaceKind)
                    || SURFACE_KIND_AD_RENDER_INTERSTITIAL.equals(surfaceKind);
            Runnable task = new CodeSwitchRunnable(16, this, surfaceKind);
            // Provider modes render only after the viewport settles, via requestSettle; other
            // modes post the render task for after the first layout pass.
            if (providerAdSurface) {
                renderStarted = true;
                pendingRender = task;
                requestSettle("initial");
            } else {
                container.post(task);
            }
        }
    }

    /**
     * Example: with a committed 1080×2400 viewport, a reading of 1081×2400 and equal insets
     * returns early; 1080×2300 starts a new settle loop unless one is already running.
     */
    public final void requestSettle(String reason) {
        if (container == null || pendingRender == null || isClosed()) return;
        if (viewportReady) {
            int w = container.getWidth();
            int h = container.getHeight();
            // A size that does not match the required orientation is ignored, since a later layout
            // pass will call again.
            if (!matchesOrientation(w, h)) return;
            float[] insets = getSafeAreaInsets();
            boolean same = Math.abs(w - viewportWidth) < SIZE_STABLE_EPSILON
                    && Math.abs(h - viewportHeight) < SIZE_STABLE_EPSILON
                    && sameInsets(insets, viewportInsets);
            if (same) return;
        }
        if (!settling) {
            awaitViewportSettle(pendingRender, reason);
        }
    }

    /**
     * Loop state lives in one-element arrays so the lambda, which can only capture effectively
     * final variables, can update it between steps.
     */
    public final void awaitViewportSettle(Runnable next, String reason) {
        if (container == null || next == null) return;
        settling = true;
        // Claims a new generation, so steps of any earlier loop see a mismatched token and stop.
        int token = ++generation;
        int[] attempts = {0};
        int[] stableCount = {0};
        int[] lastWidth = {-1};
        int[] lastHeight = {-1};
        float[][] lastInsets = {null};

        final Runnable[] settleStep = new Runnable[1];
        // The step holds a reference to its own array slot so it can re-post itself without
        // creating a new runnable.
        settleStep[0] = () -> settleViewportStep(token, lastWidth, lastHeight, lastInsets, stableCount, reason, next, attempts, settleStep);

        // The first step is posted on the decor view; later steps are posted on the container.
        getWindow().getDecorView().post(new CodeSwitchRunnable(15, this, settleStep));
    }

    /**
     * Runs once per page: providerRendered stops repeats, and every failure path reports to the
     * payload instead of throwing.
     */
    public final void renderProvider() {
        if (providerRendered) return;
        Object payload = adPayload;
        if (!(payload instanceof AdRenderer)) return;
        AdRenderer adRenderer = (AdRenderer) payload;
        CoreViewRenderer plugin = adPlugin;
        if (plugin == null || container == null) {
            adRenderer.reportFailure("Provider renderer is unavailable");
            return;
        }
        // Interstitial scenes look up named slots in order and take the first one found; other
        // scenes pick the first visible provider view from a copy of the current list.
        boolean interstitialProvider = "interstitial".equals(adRenderer.getScene());
        View mediaSlot = null;
        if (interstitialProvider) {
            String[] slots = {
                    "interstitial.media.provider",
                    "interstitial.media.image"
            };
            for (String slot : slots) {
                mediaSlot = plugin.findView(slot);
                if (mediaSlot != null) break;
            }
        } else {
            ProviderState providerState = plugin.providerState;
            mediaSlot = BaseAdActivity.firstVisibleView(providerState.views.isEmpty()
                    ? Collections.EMPTY_LIST
                    : Collections.unmodifiableList(new ArrayList<>(providerState.views)));
        }
        ViewParent mediaOwner = mediaSlot == null ? null : mediaSlot.getParent();
        // The media container is the slot itself when it is a ViewGroup, otherwise its parent when
        // that is a ViewGroup, otherwise none.
        ViewGroup sdkMediaContainer = mediaSlot instanceof ViewGroup
                ? (ViewGroup) mediaSlot
                : (mediaOwner instanceof ViewGroup ? (ViewGroup) mediaOwner : null);
        // With no media container, a non-interstitial page that shows the browse web view still
        // counts as rendered; any other case reports a failure.
        if (sdkMediaContainer == null) {
            boolean legacyMediaShown = !interstitialProvider
                    && plugin.findView("reward.h5_browse.webview") != null;
            if (legacyMediaShown) {
                providerRendered = true;
            } else {
                adRenderer.reportFailure("Provider media slot is unavailable");
            }
            return;
        }
        AttributionTracker nextHost = plugin.attributionTracker;
        // A MediaSlotView forwards its touches through the attribution tracker for hit testing and
        // is refreshed before the snapshot is taken.
        if (mediaSlot instanceof MediaSlotView) {
            renderView = ((MediaSlotView) mediaSlot);
            renderView.touchHandler = new GenericCallback(nextHost, container, renderView, 0);
            renderView.refresh();
        }
        AttributionState nextBinding = plugin.attributionTracker.snapshot(container);
        View primaryView = BaseAdActivity.firstVisibleView(nextBinding.mediaViews);
        // Views listed in the fresh snapshot are released from their current state before the
        // provider receives them.
        for (View staleView : (List<View>) nextBinding.getViews()) {
            ViewHelper.releaseView(staleView);
        }
        // lastRender and the listener binding are updated only after renderInto returns; a throw
        // reports the message, or the class name when the message is null.
        try {
            adRenderer.renderInto(this, container, sdkMediaContainer, primaryView, nextBinding, plugin.renderParams);
            lastRender = nextBinding;
            providerRendered = true;
            bindRenderer(nextHost);
        } catch (Throwable error) {
            adRenderer.reportFailure(error.getMessage() == null
                    ? error.getClass().getSimpleName()
                    : error.getMessage());
        }
    }

    /**
     * Returns top, right, bottom and left in dp; a null insets object yields four zeros, and the
     * ignore flags leave the status or navigation bars out of the result.
     */
    public static float[] computeSafeInsets(
            WindowInsets insets, float density, boolean ignoreStatusBar, boolean ignoreNavigationBar) {
        if (insets == null) {
            return new float[] {0.0f, 0.0f, 0.0f, 0.0f};
        }

        // From API 30 the typed insets are unioned in one call: cutout and caption bar always,
        // system bars unless ignored. Example: a 66 px status bar at density 2.75 gives a top of
        // 24 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int mask = WindowInsets.Type.displayCutout() | WindowInsets.Type.captionBar();
            if (!ignoreStatusBar) {
                mask |= WindowInsets.Type.statusBars();
            }
            if (!ignoreNavigationBar) {
                mask |= WindowInsets.Type.navigationBars();
            }
            Insets bounds = insets.getInsets(mask);
            return new float[] {
                    bounds.top / density,
                    bounds.right / density,
                    bounds.bottom / density,
                    bounds.left / density
            };
        }

        float top = 0.0f;
        float right = 0.0f;
        float bottom = 0.0f;
        float left = 0.0f;
        // Before API 30, each edge takes the larger of the cutout safe inset and the system-window
        // inset, so overlapping bars are not counted twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop() / density;
                right = cutout.getSafeInsetRight() / density;
                bottom = cutout.getSafeInsetBottom() / density;
                left = cutout.getSafeInsetLeft() / density;
            }
        }
        if (!ignoreStatusBar) {
            //noinspection deprecation
            top = Math.max(top, insets.getSystemWindowInsetTop() / density);
        }
        if (!ignoreNavigationBar) {
            //noinspection deprecation
            right = Math.max(right, insets.getSystemWindowInsetRight() / density);
            //noinspection deprecation
            bottom = Math.max(bottom, insets.getSystemWindowInsetBottom() / density);
            //noinspection deprecation
            left = Math.max(left, insets.getSystemWindowInsetLeft() / density);
        }
        return new float[] {top, right, bottom, left};
    }

    /**
     * Example: with a portrait requirement, 1080×2400 passes and 2400×1080 fails; zero or negative
     * sizes always fail, and with no requirement any positive size passes.
     */
    public final boolean matchesOrientation(int width, int height) {
        if (width <= 0 || height <= 0) return false;
        String surfaceKind = renderState != null ? renderState.orientation : null;
        // An orientation string in the options wins, matched case-insensitively on the substring;
        // otherwise the activity subclass decides.
        boolean landscape = !TextUtils.isEmpty(surfaceKind)
                ? surfaceKind.toUpperCase(Locale.US).contains("LANDSCAPE")
                : this instanceof LandscapeActivity || this instanceof LandscapeTranslucentActivity;
        if (landscape) return width > height;
        boolean portrait = renderState != null
                ? TextUtils.isEmpty(renderState.orientation)
                ? this instanceof PortraitActivity || this instanceof PortraitTranslucentActivity
                : surfaceKind.toUpperCase(java.util.Locale.US).contains("PORTRAIT")
                : this instanceof PortraitActivity || this instanceof PortraitTranslucentActivity;

        if (portrait) return height >= width;
        return true;
    }

    /**
     * Identical references, including two nulls, match; a null second array or fewer than four
     * entries never does. Each edge may differ by up to 0.5.
     */
    public static boolean sameInsets(float[] a, float[] b) {
        if (a == b) return true;
        if (b == null || a.length < 4 || b.length < 4) return false;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(a[i] - b[i]) > POINT_EPSILON) return false;
        }
        return true;
    }

    /**
     * Takes the per-edge maximum of the window-metrics insets on API 30 and above and the decor
     * view's root insets; an exception keeps whatever was gathered so far.
     */
    public final float[] getSafeAreaInsets() {
        float top = 0f, right = 0f, bottom = 0f, left = 0f;
        float density = getResources().getDisplayMetrics().density;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
                WindowInsets insets = metrics.getWindowInsets();
                float[] safe = computeSafeInsets(insets, density, renderState.hideStatusBar, renderState.hideNavigationBar);
                top = Math.max(top, safe[0]);
                right = Math.max(right, safe[1]);
                bottom = Math.max(bottom, safe[2]);
                left = Math.max(left, safe[3]);
            }
            WindowInsets decorInsets = getWindow().getDecorView().getRootWindowInsets();
            if (decorInsets != null) {
                float[] safe = computeSafeInsets(decorInsets, density, renderState.hideStatusBar, renderState.hideNavigationBar);
                top = Math.max(top, safe[0]);
                right = Math.max(right, safe[1]);
                bottom = Math.max(bottom, safe[2]);
                left = Math.max(left, safe[3]);
            }
        } catch (Exception ignored) {}
        return new float[] {top, right, bottom, left};
    }

    @Override
    public final void onResume() {
        super.onResume();
        applyWindowInsets();

        // In fallback mode only the show signal is sent; the core runtime is no longer driven.
        if (fallbackRuntime != null) {
            if (adPayload instanceof CoreCallback && !touchEnabled) {
                IoniaManager.INSTANCE.onShow(
                        ((CoreCallback) adPayload).getRequestUuid(),
                        ((CoreCallback) adPayload).getAdTrackId());
                touchEnabled = true;
            }
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // The runtime instance may have been torn down while paused, in which case the page closes
        // itself.
        if (instanceId >= 0 && !runtime.hasInstance(instanceId)) {
            finish();
            return;
        }
        // Re-attaches the host and resumes every web creative that onPause paused.
        if (adPlugin != null) {
            runtime.attachSurfaceHost(surfaceId, adPlugin);
            CoreViewRenderer plugin = adPlugin;
            for (int i = 0; i < plugin.views.size(); i++) {
                View view = (View) plugin.views.valueAt(i);
                if (view instanceof WebCreativeView) {
                    ((WebCreativeView) view).resumeCreative();
                }
            }
        }

        if (!coreFailed && wasmModule != null && wasmModule.hasFunction("wasm_dispatch_envelope")) {
            runtime.dispatchArrayEvent(7, new int[]{instanceId, surfaceId}, null);
        }

        // onShow fires on the first resume and again on any resume after onPause cleared
        // touchEnabled.
        if (adPayload instanceof CoreCallback && !touchEnabled) {
            IoniaManager.INSTANCE.onShow(
                    ((CoreCallback) adPayload).getRequestUuid(),
                    ((CoreCallback) adPayload).getAdTrackId());
            touchEnabled = true;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Interactions are reported before normal dispatch and do not affect whether the event is
        // consumed.
        if (touchEnabled && adPayload instanceof CoreCallback) {
            IoniaManager.INSTANCE.onInteract(
                    ((CoreCallback) adPayload).getRequestUuid(),
                    ((CoreCallback) adPayload).getAdTrackId(), ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The close signal is sent even in fallback mode, ahead of the early return below.
        if (touchEnabled && adPayload instanceof CoreCallback) {
            IoniaManager.INSTANCE.onClose(
                    ((CoreCallback) adPayload).getRequestUuid(),
                    ((CoreCallback) adPayload).getAdTrackId());
            touchEnabled = false;
        }

        if (fallbackRuntime != null) return;
        if (adPlugin != null) {
            CoreViewRenderer plugin = adPlugin;
            for (int i = 0; i < plugin.views.size(); i++) {
                View view = (View) plugin.views.valueAt(i);
                if (view instanceof WebCreativeView) {
                    ((WebCreativeView) view).pauseCreative();
                }
            }
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // The pause notification is sent only while the instance is alive, the core has not failed
        // and the module exposes its dispatch entry.
        if (runtime.hasInstance(instanceId) && !coreFailed && wasmModule != null
                && wasmModule.hasFunction("wasm_dispatch_envelope")) {
            runtime.dispatchArrayEvent(6, new int[]{instanceId, surfaceId}, null);
        }
    }

    @Override
    public final void onDestroy() {
        // Teardown order: overlay, back callback, attribution listener, media view and fallback
        // session are released before super.onDestroy.
        if (interstitialOverlay != null) {
            interstitialOverlay.release();
            interstitialOverlay = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            BackInvokedHelper.unregisterBackCallback(this, backCallback);
            backCallback = null;
        }
        releaseRenderer();
        if (renderView != null) {
            renderView.release();
            renderView.touchHandler = null;
            renderView = null;
        }
        if (fallbackRuntime != null) {
            fallbackRuntime.release();
            fallbackRuntime = null;
        }
        super.onDestroy();

        if (touchEnabled && adPayload instanceof CoreCallback) {
            IoniaManager.INSTANCE.onClose(
                    ((CoreCallback) adPayload).getRequestUuid(),
                    ((CoreCallback) adPayload).getAdTrackId());
            touchEnabled = false;
        }

        // Invalidates any in-flight settle step, which then stops at its token check.
        generation++;
        settling = false;
        if (container != null) {
            container.removeCallbacks(relayoutRunnable);
            container.removeOnLayoutChangeListener(layoutChangeListener);
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        boolean engineAlive = runtime.hasInstance(instanceId);
        // A healthy core gets a teardown notification; otherwise a provider payload is closed
        // directly so it still learns the page is gone.
        if (rendered && !coreFailed && engineAlive && wasmModule != null
                && wasmModule.hasFunction("wasm_dispatch_envelope")) {
            runtime.dispatchArrayEvent(8,
                    new int[]{instanceId, surfaceId},
                    null);
        } else if (adPayload instanceof AdRenderer) {
            ((AdRenderer) adPayload).close();
        }
        if (adPlugin != null) {
            runtime.detachSurfaceHost(surfaceId, adPlugin);
            adPlugin.release();
            adPlugin = null;
        }
        // The registry callback is removed before the surface is released, so no late event
        // reaches this page.
        runtime.surfaceRegistry.removeCallback(surfaceId, this);
        runtime.releaseSurface(surfaceId);
        IoniaManager ionia = IoniaManager.INSTANCE;
        // If IoniaManager holds a pending event, it is scheduled with zero delay under its timing
        // lock.
        synchronized (ionia.timingLock) {
            if (!TextUtils.isEmpty(ionia.pendingEventName)) {
                ionia.scheduleSignal(0L);
            }
        }

        // Release strong refs held by this page.
        container = null;
        wasmModule = null;
        adPayload = null;
        pendingRender = null;
        fallbackBytes = null;
    }

    /**
     * super.onBackPressed is not called, so Back does not finish the page on its own; only a
     * running fallback session receives a close request.
     */
    @Override
    public final void onBackPressed() {
        if (fallbackRuntime != null) {
            fallbackRuntime.postClose();
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Low-memory, trim, new-intent, permission, result and configuration callbacks are all
        // forwarded only when runIfWasmActive's checks pass.
        runIfWasmActive(new GameTaskRunnable(1));
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        runIfWasmActive(new HostNotifyTask(level, 0));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        runIfWasmActive(new TaskRunner(intent, 6));
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        runIfWasmActive(
                new CallbackDispatcher3(requestCode, permissions, grantResults, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        runIfWasmActive(new ActivityResultTask(requestCode, resultCode, data));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWindowInsets();
        // A null configuration is reported as undefined orientation with a size of 0×0 dp.
        int orientation = newConfig != null ? newConfig.orientation : Configuration.ORIENTATION_UNDEFINED;
        int screenWidthDp = newConfig != null ? newConfig.screenWidthDp : 0;
        int screenHeightDp = newConfig != null ? newConfig.screenHeightDp : 0;
        runIfWasmActive(new ConfigChangeTask(orientation, screenWidthDp, screenHeightDp, 0));
        // A relayout is re-armed only once rendering has started, collapsing rotation bursts into
        // one delayed run.
        if (container != null && renderStarted) {
            container.removeCallbacks(relayoutRunnable);
            container.postDelayed(relayoutRunnable, SIZE_SETTLE_DELAY_MS);
        }
    }

    /**
     * Example: committed 1080×2400, new bounds 0,0,2400,1080 in a landscape page differ by far
     * more than 2 px, so a relayout is scheduled 64 ms later.
     */
    public final void handleLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes before the first committed viewport are ignored; the settle loop handles
        // that phase itself.
        if (!renderStarted || !viewportReady || container == null) return;

        int newW = right - left;
        int newH = bottom - top;
        if (newW <= 0 || newH <= 0) return;
        int oldW = oldRight - oldLeft;
        int oldH = oldBottom - oldTop;
        // Unchanged bounds and zero or negative sizes are ignored.
        if (newW == oldW && newH == oldH) return;

        if (!matchesOrientation(newW, newH)) return;
        float[] insets = getSafeAreaInsets();
        boolean sizeChanged = Math.abs(newW - viewportWidth) >= SIZE_STABLE_EPSILON
                || Math.abs(newH - viewportHeight) >= SIZE_STABLE_EPSILON;
        boolean insetsChanged = !sameInsets(insets, viewportInsets);
        if (!sizeChanged && !insetsChanged) return;

        if (container != null) {
            if (renderStarted) {
                container.removeCallbacks(relayoutRunnable);
                container.postDelayed(relayoutRunnable, SIZE_SETTLE_DELAY_MS);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyWindowInsets();
        }
        // Without the interstitial watcher the page forwards focus changes itself; with one,
        // postFocusChanged is the route.
        if (interstitialOverlay == null) {
            runIfWasmActive(new WindowStateTask(this, hasFocus, 1));
        }
    }

    /**
     * Chooses the bar treatment from the two hide flags: both hidden, status bar only hidden,
     * navigation bar only hidden, or neither, where both bars get their configured colors.
     */
    public final void applyWindowInsets() {
        if (renderState.hideStatusBar && renderState.hideNavigationBar) {
            // Both bars hidden uses the immersive translucent variant only for the landscape
            // translucent subclass.
            if (isLandscapeTranslucent()) {
                ScreenOrientation.applyImmersiveTranslucent(this, renderState.immersiveFlags);
            } else {
                ScreenOrientation.applyStatusBar(this, renderState.immersiveFlags);
            }
        } else if (renderState.hideStatusBar) {
            ScreenOrientation.applyNavigationBar(this, renderState.immersiveFlags);
            if (!renderState.hideNavigationBar) {
                ScreenOrientation.applyNavigationBar(this, renderState.navigationBarColor);
            }
        } else if (renderState.hideNavigationBar) {
            ScreenOrientation.hideNavigationBar(this);
            ScreenOrientation.applyStatusBar(this, renderState.statusBarColor);
        } else {
            ScreenOrientation.applyStatusBar(this, renderState.statusBarColor);
            ScreenOrientation.applyNavigationBar(this, renderState.navigationBarColor);
        }
    }

    public boolean isLandscapeTranslucent() {
        return this instanceof LandscapeTranslucentActivity;
    }

    @Override
    public final boolean isClosed() {
        // True from the moment finish is called, not only after destruction, so queued work stops
        // early.
        return isFinishing() || isDestroyed();
    }

    /**
     * Clearing layoutPending first lets the next onProviderViewsChanged post again even when this
     * call returns early.
     */
    public final void bindProviderView() {
        layoutPending = false;
        if (!providerRendered || rendererHost == null
                || !(adPayload instanceof AdRenderer) || isClosed()) {
            return;
        }
        AdRenderer adRenderer = (AdRenderer) adPayload;
        if ("interstitial".equals(adRenderer.getScene())) {
            CoreViewRenderer plugin = adPlugin;
            String[] slots = {"interstitial.media.provider", "interstitial.media.image"};
            // The looked-up media slot is not used here
            for (int index = 0; index < 2 && plugin.findView(slots[index]) == null; index++) {}
        } else {
            ProviderState providerState = adPlugin.providerState;
            firstVisibleView(providerState.views.isEmpty()
                    ? Collections.EMPTY_LIST
                    : Collections.unmodifiableList(new ArrayList<>(providerState.views)));
        }
        // A snapshot matching lastRender means nothing the provider sees has changed, so no attach
        // is attempted.
        AttributionState nextSignal = adPlugin.attributionTracker.snapshot(container);
        if (nextSignal.matches(lastRender)) return;

        for (View staleView : (List<View>) nextSignal.getViews()) {
            ViewHelper.releaseView(staleView);
        }
        try {
            // lastRender advances only when the provider accepts the attach, so a refused attach
            // is retried on the next change; exceptions are swallowed.
            boolean attached = adRenderer.tryAttach(nextSignal);
            if (attached) lastRender = nextSignal;
            nextSignal.getViews().size();
        } catch (Throwable ignored) {}
    }

    /**
     * The media view is refreshed on every change; the post is skipped until the provider has
     * rendered, while one is pending, or when no container exists.
     */
    public final void onProviderViewsChanged(List<View> views) {
        if (renderView != null) renderView.refresh();
        if (!providerRendered || layoutPending || !(adPayload instanceof AdRenderer)
                || container == null) {
            return;
        }
        layoutPending = true;
        container.post(settleRunnable);
    }

    /**
     * Ends the loop cleanly when the container is gone, so settling does not stay true forever.
     */
    public final void postSettleStep(Runnable[] settleStep) {
        if (container == null) {
            settling = false;
            return;
        }
        container.post(settleStep[0]);
    }

    public final void registerBackCallback() {
        // On API 33 and later registers a single back callback; backCallback being non-null
        // prevents a second registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback == null) {
            backCallback = BackInvokedHelper.registerBackCallback(
                    this, new ActivityTask(this, 3));
        }
    }

    /**
     * Cancels any queued settleRunnable and detaches the listener; safe to call repeatedly because
     * every field is null-checked and then cleared.
     */
    public final void releaseRenderer() {
        if (container != null) container.removeCallbacks(settleRunnable);
        layoutPending = false;
        if (rendererHost != null && sceneListener != null) {
            rendererHost.listeners.remove(sceneListener);
        }
        rendererHost = null;
        sceneListener = null;
        lastRender = null;
    }

    /**
     * Unknown event names are ignored; onError closes the page only when no fallback session has
     * taken over.
     */
    public final void dispatchCoreEvent(String eventName, String detailJson) {
        switch (eventName) {
            case "onError":
                if (!fallbackActive) {
                    finish();
                }
                break;
            case "onProviderSurfaceReady":
            case "onProviderInterstitialSurfaceReady":
                renderProvider();
                return;
            case "onAdClose":
                finish();
                return;
            case "onCoreRuntimeFatal":
                // A fatal core error is treated as a trap fault and routed to requestFallback with
                // the event detail.
                requestFallback("wasm_trap", detailJson);
                return;
            case "onFallbackTerminal":
                finish();
                return;
            case "onCorePresentationCommitted":
                presented = true;
                return;
            case "onAdShow":
                presented = true;
                return;
            // The web view mode comes from the surface options, defaulting to 0 when they are
            // null.
            case "open_internal_webview": {
                SurfaceOptions state = renderState;
                InternalWebViewLauncher.open(this, detailJson,
                        state != null ? state.webViewMode : 0, instanceId, surfaceId);
                return;
            }
            default:
                break;
        }
    }

    public final void requestFallback(String taskType, String detail) {
        // Re-posts itself to the main thread because it touches views and the fallback session.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ActivityCallbackTask(this, taskType, detail, 0));
            return;
        }
        // Only the first fault acts; later ones, or faults on a closing page, are ignored.
        if (fallbackActive || terminalSent || isClosed()) return;
        coreFailed = true;
        // Once presentation has been committed, no takeover is attempted and the outcome is
        // reported as a terminal event.
        if (presented) {
            sendFallbackTerminal(2, 0, taskType, "Core failed after presentation commit");
            return;
        }
        SurfaceBinding b = DirichletRuntime.getInstance().surfaceRegistry.get(surfaceId);
        byte[] bytes = b == null ? null : b.getFallbackBytes();
        // Without fallback bytes or a container, the fault ends with a terminal event carrying the
        // original detail.
        if (bytes == null || bytes.length == 0 || container == null) {
            sendFallbackTerminal(2, 0, taskType, detail);
            return;
        }
        fallbackActive = true;
        fallbackBytes = bytes;
        if (!terminalSent) {
            DirichletRuntime.getInstance().surfaceRegistry.dispatch(surfaceId, "onFallbackTakeoverStarted", "{}");
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // The core renderer is detached and released before its views are removed, so nothing
        // drives the container while the fallback builds into it.
        CoreViewRenderer plugin = adPlugin;
        if (plugin != null) {
            releaseRenderer();
            runtime.detachSurfaceHost(surfaceId, plugin);
            plugin.release();
            adPlugin = null;
        }
        container.removeAllViews();
        try {
            // The fallback session draws into the same container and reports termination through a
            // callback carrying this fault's kind and detail.
            fallbackRuntime = new FallbackSession(
                    instanceId, surfaceId, new FallbackRenderer(container),
                    new GenericCallback(this, taskType, detail, 1),
                    new FallbackPolicy(), FallbackDispatchers.createMainDispatcher(),
                    FallbackDispatchers.createScheduler());
            fallbackRuntime.postPayload(bytes);
        } catch (Throwable error) {
            sendFallbackTerminal(2, 0, taskType, error.getClass().getSimpleName());
        }
    }

    public final void handleBack() {
        if (fallbackRuntime != null) {
            fallbackRuntime.postClose();
        }
    }

    /**
     * The terminal reason is mapped from the event code, and the outcome is settled from that
     * reason together with the stored fallback bytes.
     */
    public final void onFallbackTerminated(String taskType, String detail, TerminationEvent event) {
        byte[] bytes = fallbackBytes;
        sendFallbackTerminal(
                FallbackTerminalSettlement.outcome(CodeMapper.terminalReason(event.code), bytes),
                CodeMapper.terminalReason(event.code),
                taskType,
                detail);
    }

    /**
     * Dispatches once per page; if the registry reports no delivery, or building the JSON throws,
     * the page finishes by itself.
     */
    public final void sendFallbackTerminal(
            int outcome,
            int reason,
            String taskType,
            String detail) {
        if (terminalSent) return;
        terminalSent = true;
        try {
            JSONObject event = new JSONObject();
            event.put("outcome", outcome);
            event.put("terminal_reason", reason);
            event.put("fault_kind", taskType == null ? "" : taskType);
            event.put("detail", detail == null ? "" : detail);
            if (!DirichletRuntime.getInstance().surfaceRegistry.dispatch(surfaceId, "onFallbackTerminal", event.toString())) {
                finish();
            }
        } catch (Throwable error) {
            finish();
        }
    }

    /**
     * Negative ids are ignored; every binding the registry returns for the id is closed.
     */
    public static void releaseSurface(int surfaceId) {
        if (surfaceId < 0) return;
        ArrayList<?> bindings = DirichletRuntime.getInstance().surfaceRegistry.surfacesForInstance(surfaceId);
        for (Object binding : bindings) {
            SurfaceRegistry.closeBinding((SurfaceBinding) binding);
        }
    }

    public final void finishIfAlive() {
        if (!isClosed()) finish();
    }

    public final void onViewportResize() {
        requestSettle("viewport resize");
    }

    /**
     * Example: reads of 1080×2200, 1080×2400, 1080×2400 give counts 1, 1, 2, so the viewport
     * commits on the third step and next runs.
     */
    public final void settleViewportStep(
            int token,
            int[] lastWidth,
            int[] lastHeight,
            float[][] lastInsets,
            int[] stableCount,
            String reason,
            Runnable next,
            int[] attempts,
            Runnable[] settleStep) {
        // A token from an earlier loop means a newer loop or onDestroy has taken over, so this
        // step stops without touching settling.
        if (token != generation) return;
        if (isClosed() || !DirichletRuntime.getInstance().hasInstance(instanceId)) {
            settling = false;
            return;
        }
        if (container == null) {
            settling = false;
            return;
        }
        int width = container.getWidth();
        int height = container.getHeight();
        float[] insets = getSafeAreaInsets();
        boolean validOrientation = matchesOrientation(width, height);
        // A valid reading equal to the last one extends the streak; a changed valid reading
        // restarts it at 1; a reading in the wrong orientation resets it to 0.
        if (validOrientation
                && width == lastWidth[0]
                && height == lastHeight[0]
                && sameInsets(insets, lastInsets[0])) {
            stableCount[0]++;
        } else if (validOrientation) {
            stableCount[0] = 1;
            lastWidth[0] = width;
            lastHeight[0] = height;
            lastInsets[0] = insets;
        } else {
            stableCount[0] = 0;
            lastWidth[0] = width;
            lastHeight[0] = height;
            lastInsets[0] = insets;
        }

        // Commits the viewport before running next, so requestSettle and handleLayoutChange
        // compare against the size the render saw.
        if (validOrientation && stableCount[0] >= MIN_STABLE_LAYOUT_TICKS) {
            settling = false;
            viewportReady = true;
            viewportWidth = width;
            viewportHeight = height;
            viewportInsets = insets;
            next.run();
            return;
        }
        // Keeps polling every 16 ms until the attempt budget of 120 is spent.
        if (attempts[0] < MAX_SETTLE_STEPS) {
            attempts[0]++;
            container.postDelayed(settleStep[0], SETTLE_STEP_MS);
        } else {
            settling = false;
            String failureReason = "surface viewport did not settle for " + reason
                    + ", surfaceId=" + surfaceId
                    + ", instanceId=" + instanceId
                    + ", viewport=" + width + "x" + height
                    + ", surfaceKind=" + (renderState != null ? renderState.orientation : null);
            // A timeout after a viewport has already been committed keeps the old viewport; only a
            // page that never settled falls back.
            if (!viewportReady) requestFallback("viewport_unavailable", failureReason);
        }
    }

    /**
     * The previous listener is removed first, so at most one scene listener from this page is
     * registered at a time.
     */
    public final void bindRenderer(AttributionTracker host) {
        releaseRenderer();
        if (host == null) return;
        rendererHost = host;
        sceneListener = new SceneCallback(0, this);
        if (!host.listeners.contains(sceneListener)) {
            host.listeners.add(sceneListener);
        }
    }

    public final void postFocusChanged(boolean hasFocus) {
        runIfWasmActive(new WindowStateTask(this, hasFocus, 0));
    }

    /**
     * The page closes instead of rendering when it is finishing, destroyed or its runtime instance
     * is gone.
     */
    public final void sendSurfaceReady(String surfaceKind) {
        if (isFinishing() || isDestroyed()
                || !DirichletRuntime.getInstance().hasInstance(instanceId)) {
            finish();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int currentWidth = container != null ? container.getWidth() : 0;
        int currentHeight = container != null ? container.getHeight() : 0;
        // Before the first layout the container reports 0×0, so the window bounds are used
        // instead; below API 30 the real display metrics also replace the density.
        if (currentWidth <= 0 || currentHeight <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
                Rect bounds = metrics.getBounds();
                currentWidth = bounds.width();
                currentHeight = bounds.height();
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                density = displayMetrics.density;
                currentWidth = displayMetrics.widthPixels;
                currentHeight = displayMetrics.heightPixels;
            }
        }
        // Example: 1080×2400 px at density 2.75 gives about 392.7×872.7 dp.
        float widthDp = currentWidth / density;
        float heightDp = currentHeight / density;
        float[] safeInsets = getSafeAreaInsets();
        // Provider modes get the safe-area variant with insets in top, right, bottom, left order;
        // other modes call the named function with size only.
        if (SURFACE_KIND_AD_RENDER.equals(surfaceKind)) {
            wasmModule.postVoidCall("ad_render_surface_with_safe_area", instanceId, surfaceId, widthDp, heightDp, safeInsets[0], safeInsets[1], safeInsets[2], safeInsets[3]);
        } else if (SURFACE_KIND_AD_RENDER_INTERSTITIAL.equals(surfaceKind)) {
            wasmModule.postVoidCall("ad_render_interstitial_with_safe_area", instanceId, surfaceId, widthDp, heightDp, safeInsets[0], safeInsets[1], safeInsets[2], safeInsets[3]);
        } else {
            wasmModule.postVoidCall(surfaceKind, instanceId, surfaceId, widthDp, heightDp);
        }
    }

    /**
     * Delegates to the tracker's hit test with event coordinates relative to the render view.
     */
    public static boolean dispatchViewTouch(AttributionTracker host, FrameLayout frame, View renderView, MotionEvent event) {
        return host.hitTest(frame, renderView, event.getX(), event.getY());
    }

    public final void sendSurfaceFocus(boolean hasFocus) {
        DirichletRuntime.getInstance().dispatchArrayEvent(12,
                new int[]{instanceId, surfaceId, hasFocus ? 1 : 0},
                null);
    }

    /**
     * All four conditions must hold: no core failure, a module, its dispatch entry, and a live
     * runtime instance; otherwise the task is dropped silently.
     */
    public final void runIfWasmActive(Runnable task) {
        if (coreFailed || wasmModule == null || !wasmModule.hasFunction("wasm_dispatch_envelope")
                || !DirichletRuntime.getInstance().hasInstance(instanceId)) {
            return;
        }
        task.run();
    }

    public static void sendIntentEvent(Intent intent) {
        DirichletRuntime.getInstance().dispatchArrayEvent(10, null, intentToJson(intent));
    }

    public static void sendPermissionResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        JSONObject params = new JSONObject();
        JSONArray entries = new JSONArray();
        // A null permission array yields an empty list; a missing grant result counts as denied,
        // so two permissions with one result report the second as not granted.
        int permissionCount = permissions != null ? permissions.length : 0;
        for (int i = 0; i < permissionCount; i++) {
            JSONObject entry = new JSONObject();
            int result = grantResults != null && i < grantResults.length
                    ? grantResults[i]
                    : PackageManager.PERMISSION_DENIED;
            try {
                entry.put("permission", permissions[i]);
                entry.put("grantResult", result);
                entry.put("granted", result == PackageManager.PERMISSION_GRANTED);
                entries.put(entry);
            } catch (Throwable ignored) {
            }
        }
        // Event 11 carries the request code and a JSON object whose permissions array may be
        // empty.
        try {
            params.put("permissions", entries);
        } catch (Throwable ignored) {
        }
        runtime.dispatchArrayEvent(11,
                new int[]{requestCode},
                params.toString());
    }

    public static void sendActivityResult(int requestCode, int resultCode, Intent data) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // The result intent is summarized by intentToJson, so a null intent is sent as an empty
        // object.
        String json = intentToJson(data);
        runtime.dispatchArrayEvent(9,
                new int[]{requestCode, resultCode},
                json);
    }

    public final void sendSurfaceStateFlag(boolean entering) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        int instanceId = this.instanceId;
        int surfaceId = this.surfaceId;
        // Reuses event 12 with a third value of 3 when entering and 2 when leaving, beside the 1
        // or 0 focus values of sendSurfaceFocus.
        runtime.dispatchArrayEvent(12,
                new int[]{instanceId, surfaceId, entering ? 3 : 2},
                null);
    }

    public static void sendSurfaceMetrics(int orientation, int widthDp, int heightDp) {
        DirichletRuntime.getInstance().dispatchArrayEvent(13,
                new int[]{orientation, widthDp, heightDp},
                null);
    }

    public static void requestRuntimeTrim(int level) {
        DirichletRuntime.getInstance().onMemoryPressure(level);
    }

    /**
     * Only action, type, package, data URI and a hasExtras flag are copied, never extra values; a
     * null intent gives an empty object.
     */
    public static String intentToJson(Intent intent) {
        JSONObject json = new JSONObject();
        if (intent == null) return json.toString();
        try {
            String action = intent.getAction();
            if (action != null) json.put("action", action);
            String type = intent.getType();
            if (type != null) json.put("type", type);
            String packageName = intent.getPackage();
            if (packageName != null) json.put("package", packageName);
            if (intent.getData() != null) {
                String data = intent.getData().toString();
                if (data != null) json.put("data", data);
            }
            if (intent.getExtras() != null) {
                json.put("hasExtras", true);
            }
        } catch (Throwable ignored) {
        }
        return json.toString();
    }

    /**
     * Returns the first non-null visible view; if none is visible, the list's first element is
     * returned even when hidden or null.
     */
    public static View firstVisibleView(List<View> views) {
        if (views == null || views.isEmpty()) return null;
        for (View view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE) return view;
        }
        return views.get(0);
    }

    /**
     * Returns null when url is missing or empty. Snake-case keys win, with camel-case as fallback,
     * and download fields come from android_download when present, otherwise from the top level.
     */
    public static DownloadItem parseDownloadItem(
            JSONObject json,
            int defaultAdType,
            int defaultInstanceId,
            int defaultSurfaceId) {
        String url = json.optString("url", "");
        if (TextUtils.isEmpty(url)) return null;
        String requestId = json.optString("request_id", json.optString("requestId", ""));
        String trackId = json.optString("track_id", json.optString("trackId", ""));
        // mediaType is read from the sessionId key, -1 when absent; instance and surface ids fall
        // back to the passed defaults.
        int mediaType = json.optInt("sessionId", -1);
        int instanceId = json.optInt("instanceId", defaultInstanceId);
        int surfaceId = json.optInt("surfaceId", defaultSurfaceId);
        JSONObject android = json.optJSONObject("android_download");
        if (android == null) android = json;
        String packageName = android.optString("package_name", android.optString("packageName", ""));
        String appName = android.optString("app_name", android.optString("appName", ""));
        String apkMd5 = android.optString("apk_md5", android.optString("apkMd5", ""));
        // Presence of apk_size decides the key, so its value wins even when apkSize is also set;
        // -1 means absent.
        long apkSize = android.has("apk_size")
                ? android.optLong("apk_size", -1)
                : android.optLong("apkSize", -1);
        int apkVerifyType = android.has("apk_verify_type")
                ? android.optInt("apk_verify_type", -1)
                : android.optInt("apkVerifyType", -1);
        boolean trackLanding = json.optBoolean("track_landing", false);
        JSONArray headerArray = json.optJSONArray("landing_headers");
        List<DynamicHeader> headers = null;
        // Headers that are not objects are skipped, non-string values are dropped, and a list left
        // empty becomes null.
        if (headerArray != null && headerArray.length() > 0) {
            headers = new ArrayList<>(headerArray.length());
            for (int i = 0; i < headerArray.length(); i++) {
                JSONObject header = headerArray.optJSONObject(i);
                if (header == null) continue;
                JSONArray values = header.optJSONArray("valueList");
                List<String> valueList = new ArrayList<>(values != null ? values.length() : 0);
                if (values != null) {
                    for (int j = 0; j < values.length(); j++) {
                        Object value = values.opt(j);
                        if (value instanceof String) valueList.add((String) value);
                    }
                }
                headers.add(new DynamicHeader(header.optString("name", ""), valueList, header.optInt("mode", 0)));
            }
            if (headers.isEmpty()) headers = null;
        }
        return DownloadItem.create(
                url,
                json.optString("title", ""),
                requestId,
                trackId,
                trackLanding,
                headers,
                mediaType,
                instanceId,
                surfaceId,
                defaultAdType,
                packageName,
                appName,
                apkMd5,
                apkSize,
                apkVerifyType);
    }

}
