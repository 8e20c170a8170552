/*
 * Hosts one runtime ad surface inside an inline FrameLayout and keeps the wasm module informed of
 * its size and visibility. SurfaceRegistry creates the host, and attachSurface then binds a
 * surface id from the runtime, creates a CoreViewRenderer session and subscribes to the
 * container's attach and layout events. Layout, attach, detach and focus callbacks recompute
 * visibility or post an action to the container. reportSize sends the container size in dp to the
 * module, and updateVisibility dispatches shown or hidden events whenever the computed state
 * flips. For splash plugins, updateSplashView binds the rendered media view to the provider and
 * keeps its interaction views current, and closeSurface tears everything down once.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.group.ads.SplashAdSession;
import com.tapsdk.tapad.internal.runtime.SurfaceBinding;
import com.tapsdk.tapad.internal.runtime.SurfaceCallback;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.plugin.SurfaceWindowWatcher;
import com.tapsdk.tapad.internal.runtime.plugin.CoreViewRenderer;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionChangeListener;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionTracker;
import com.tapsdk.tapad.internal.runtime.view.MediaSlotView;
import com.tapsdk.tapad.internal.selfrender.ProviderEvent;
import com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer;

import java.util.List;

import unnamed.BooleanActionRunnable;
import unnamed.HostAttributionListener;
import unnamed.MediaTouchHandler;
import unnamed.TapAdCallbackAdapter;
import unnamed.PluginActionRunnable;

public final class SurfaceHost implements SurfaceCallback, View.OnAttachStateChangeListener, View.OnLayoutChangeListener, ViewTreeObserver.OnWindowFocusChangeListener {
    public final int hostId;
    public final int mode;
    public final FrameLayout container;
    public int instanceId = -1;
    public int surfaceId = -1;
    /**
     * visible is the state last dispatched to the runtime, so updateVisibility sends an event only
     * when it changes.
     */
    public boolean visible;
    /**
     * sizeReported becomes true after the first size is posted to the module; until then the host
     * never counts as visible.
     */
    public boolean sizeReported;

    /**
     * closed is set once by closeSurface and makes most entry points return early; hidden is the
     * caller's own hide request.
     */
    public boolean closed;
    public boolean hidden;

    public SurfaceBinding binding;
    public CoreViewRenderer session;

    public MediaSlotView mediaContainer;
    public SurfaceWindowWatcher attachWatcher;

    public View mediaView;
    public AttributionChangeListener touchListener;

    public AttributionTracker touchTarget;
    /**
     * refreshPending makes repeated scheduleRefresh calls post refreshTask only once, until
     * refresh, setTouchTarget or closeSurface clears it.
     */
    public boolean refreshPending;
    public AttributionState lastState;

    /**
     * Last posted size in pixels, used to skip reporting an unchanged size.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public final Runnable refreshTask = new PluginActionRunnable(this, 0);

    public SurfaceHost(final int hostId, final FrameLayout container, final int mode) {
        this.hostId = hostId;
        this.container = container;
        this.mode = mode;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns false if the host is closed, already holds a surface, or the id has no binding with
     * a module. If the runtime refuses the session, every field set here is rolled back and the
     * session released, so the host stays empty and can be attached again.
     */
    public boolean attachSurface(final int surfaceId) {
        if (closed || surfaceId < 0 || this.surfaceId >= 0) {
            return false;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        SurfaceBinding binding = runtime.surfaceRegistry.get(surfaceId);
        if (binding == null || binding.module == null) {
            return false;
        }

        this.binding = binding;
        this.surfaceId = surfaceId;
        instanceId = binding.instanceId;
        session = new CoreViewRenderer(container.getContext(), container, DirichletRuntime.getInstance(), -1, -1);

        if (!runtime.attachSurfaceHost(this.surfaceId, session)) {
            session.release();
            session = null;
            this.binding = null;
            this.surfaceId = -1;
            instanceId = -1;
            return false;
        }

        runtime.surfaceRegistry.addCallback(this.surfaceId, this);
        container.addOnAttachStateChangeListener(this);
        container.addOnLayoutChangeListener(this);
        // A container not yet in a window gets its watcher later, from onViewAttachedToWindow.
        if (container.isAttachedToWindow()) {
            startAttachWatcher();
        }
        container.post(new PluginActionRunnable(this, 1));
        return true;
    }

    /**
     * A closed host or a repeat of the current value does nothing; a change recomputes visibility
     * at once.
     */
    public void postSetHidden(final boolean hidden) {
        if (closed || this.hidden == hidden) {
            return;
        }
        this.hidden = hidden;
        updateVisibility();
    }

    /**
     * Runs the hide task inline when already on the main looper, otherwise posts it to the
     * container's queue.
     */
    public void setHiddenOnMainThread(final boolean hidden) {
        BooleanActionRunnable task = new BooleanActionRunnable(this, hidden, 10);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        container.post(task);
    }

    public void closeWithNotify() {
        closeSurface(true, false);
    }

    public void startAttachWatcher() {
        if (attachWatcher != null) {
            return;
        }
        attachWatcher = new SurfaceWindowWatcher(container, new TapAdCallbackAdapter(this, 14));
    }

    /**
     * Every early exit still recomputes visibility, so losing the window, the watcher's visibility
     * or a zero size can turn the surface hidden. Sizes are sent in dp: a 1080 by 1920 pixel
     * container at density 3 is reported as 360.0 by 640.0, and an unchanged size is not sent
     * twice.
     */
    public void reportSize() {
        if (closed || binding == null || session == null || !container.isAttachedToWindow() || container.getWindowVisibility() != View.VISIBLE) {
            updateVisibility();
            return;
        }
        if (attachWatcher == null || !attachWatcher.isVisible()) {
            updateVisibility();
            return;
        }

        int width = container.getWidth();
        int height = container.getHeight();
        if (width <= 0 || height <= 0) {
            updateVisibility();
            return;
        }
        updateVisibility();
        if (sizeReported && width == lastWidth && height == lastHeight) {
            return;
        }

        lastWidth = width;
        lastHeight = height;
        sizeReported = true;
        float density = container.getResources().getDisplayMetrics().density;
        if (density <= 0f) {
            density = 1f;
        }
        // An empty entry name falls back to ad_render_splash for the module call.
        String eventName = binding.entry;
        if (eventName == null || eventName.length() == 0) {
            eventName = "ad_render_splash";
        }
        binding.module.postVoidCall(eventName, instanceId, surfaceId, width / density, height / density);
        // Visibility is recomputed again because sizeReported may have just become true.
        updateVisibility();
    }

    public void updateVisibility() {
        // Visible needs an open, unhidden host with a reported size, attached to a visible window,
        // with a watcher that sees it.
        boolean nextVisible = !closed && !hidden && sizeReported && container.isAttachedToWindow() && container.getWindowVisibility() == View.VISIBLE
                && attachWatcher != null && attachWatcher.isVisible();
        // Nothing is sent while no surface is bound or when the state is unchanged; event code 7
        // is sent on becoming visible and 6 on becoming invisible.
        if (nextVisible == visible || instanceId < 0 || surfaceId < 0) {
            return;
        }
        visible = nextVisible;
        if (nextVisible) {
            DirichletRuntime.getInstance().dispatchArrayEvent(7, new int[]{instanceId, surfaceId}, null);
        } else {
            DirichletRuntime.getInstance().dispatchArrayEvent(6, new int[]{instanceId, surfaceId}, null);
        }
    }

    @Override
    public void onSurfaceEvent(String event, String message) {
        if (closed) {
            return;
        }
        // Events are routed by name and unknown names are ignored; onAdClose is handled by a
        // posted action rather than inline.
        if ("open_internal_webview".equals(event)) {
            InternalWebViewLauncher.open(container.getContext(), message, mode, instanceId, surfaceId);
            return;
        }
        if ("onProviderSplashSurfaceReady".equals(event)) {
            updateSplashView();
            return;
        }
        if ("onCoreRuntimeFatal".equals(event)) {
            // The fatal-runtime fallback applies only to splash plugins.
            if (binding != null && binding.plugin instanceof SplashHostCallbacks) {
                ((SplashSelfRenderer) (SplashHostCallbacks) binding.plugin).showFallback("Core Splash runtime became unavailable");
            }
            return;
        }
        if ("onAdClose".equals(event)) {
            container.post(new PluginActionRunnable(this, 3));
        }
    }

    /**
     * throwable selects whether event 8 is sent, and only to a still-existing instance after a
     * size was reported. tag true keeps the container in its parent so detachHostView can hand it
     * back. closed is set first so a re-entrant call returns at once.
     */
    public void closeSurface(boolean throwable, boolean tag) {
        if (closed) {
            return;
        }
        closed = true;
        SurfaceRegistry.removeHost(hostId);

        if (attachWatcher != null) {
            attachWatcher.release();
        }
        attachWatcher = null;

        container.removeOnAttachStateChangeListener(this);
        container.removeOnLayoutChangeListener(this);
        container.removeCallbacks(refreshTask);
        refreshPending = false;
        AttributionTracker touchTarget = this.touchTarget;
        if (touchTarget != null && touchListener != null) {
            touchTarget.listeners.remove(touchListener);
        }
        this.touchTarget = null;
        touchListener = null;
        lastState = null;

        MediaSlotView mediaContainer = this.mediaContainer;
        if (mediaContainer != null) {
            mediaContainer.release();
            mediaContainer.touchHandler = null;
            this.mediaContainer = null;
        }

        // The session is detached from the runtime before the surface is released, and is itself
        // released last.
        CoreViewRenderer session = this.session;
        this.session = null;
        mediaView = null;

        if (surfaceId >= 0) {
            if (throwable && sizeReported && DirichletRuntime.getInstance().hasInstance(instanceId)) {
                DirichletRuntime.getInstance().dispatchArrayEvent(8, new int[]{instanceId, surfaceId}, null);
            }
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            runtime.surfaceRegistry.removeCallback(surfaceId, this);
            if (session != null) {
                runtime.detachSurfaceHost(surfaceId, session);
            }
            runtime.releaseSurface(surfaceId);
        }

        if (session != null) {
            session.release();
        }

        // When tag is false the container is removed from its parent, or only emptied if it has no
        // ViewGroup parent.
        if (!tag) {
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            } else {
                container.removeAllViews();
            }
        }
        // The host tag and ids are cleared last, leaving the host with no binding.
        container.setTag(R.id.tapad_dirichlet_inline_surface_host_tag, null);
        binding = null;
        surfaceId = -1;
        instanceId = -1;
    }

    @Override
    public void closeOnMainThread() {
        // Closes without the close event when on the main looper; otherwise posts an action to the
        // container's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            closeSurface(false, false);
            return;
        }
        container.post(new PluginActionRunnable(this, 2));
    }

    public void close() {
        closeSurface(false, false);
    }

    public void refresh() {
        refreshPending = false;
        updateSplashView();
    }

    /**
     * The media slot refreshes on every call, but the posted refreshTask is deduplicated by
     * refreshPending and skipped once closed.
     */
    public void scheduleRefresh(List lines) {
        if (mediaContainer != null) {
            mediaContainer.refresh();
        }
        if (closed || refreshPending) {
            return;
        }
        refreshPending = true;
        container.post(refreshTask);
    }

    /**
     * Only splash plugins are handled. A missing media view is reported to the provider as an
     * event with code 2, and work is skipped when the same media view is found and the new
     * attribution snapshot matches the last one.
     */
    public void updateSplashView() {
        if (binding == null || !(binding.plugin instanceof SplashHostCallbacks)) {
            return;
        }
        SplashHostCallbacks callbacks = (SplashHostCallbacks) binding.plugin;
        View mediaView = session.findView("splash.role.media");
        if (mediaView == null) {
            ((SplashSelfRenderer) callbacks).sendProviderEvent(ProviderEvent.create(2, -1, "Splash media slot is unavailable"));
            return;
        }

        AttributionState acquire = session.attributionTracker.snapshot(container);
        if (this.mediaView == mediaView && acquire.matches(lastState)) {
            return;
        }
        // A new media view replaces the old MediaSlotView: the old one is released and loses its
        // touch handler before the new one gets a handler and refreshes.
        if (this.mediaView != mediaView) {
            if (mediaContainer != null) {
                mediaContainer.release();
                mediaContainer.touchHandler = null;
                mediaContainer = null;
            }
            mediaContainer = mediaView instanceof MediaSlotView ? (MediaSlotView) mediaView : null;
            if (mediaContainer != null) {
                mediaContainer.touchHandler = new MediaTouchHandler(this, session.attributionTracker, mediaView);
                mediaContainer.refresh();
            }
        }
        for (View view : (List<View>) acquire.getViews()) {
            InteractionViews.prepare(view);
        }

        try {
            // The first time a media view is seen, the provider is bound to it and the host starts
            // listening to the session's tracker; afterwards only changed interaction views are
            // pushed to the native ad.
            if (this.mediaView != mediaView) {
                container.getContext();
                ((SplashSelfRenderer) callbacks).bindProvider(container, mediaView, acquire, session.attributionSlots);
                this.mediaView = mediaView;
                lastState = acquire;
                setTouchTarget(session.attributionTracker);
                return;
            }
            if (!acquire.matches(lastState)) {
                SplashSelfRenderer renderer = (SplashSelfRenderer) callbacks;
                SplashAdSession adSession = renderer.session;
                List primary = acquire.primaryViews;
                List secondary = acquire.secondaryViews;
                List extra = acquire.extraViews;
                boolean updated = adSession.ad.nativeAd.updateSplashInteractionViews(primary, secondary, extra);
                // lastState advances only when the update succeeds, so a refused update is tried
                // again on the next refresh.
                if (updated) {
                    renderer.attributionState = acquire;
                }
                if (updated) {
                    lastState = acquire;
                }
            }
        } catch (Throwable throwable) {
            // Any failure is reported to the provider with the exception message, or the class
            // name when there is none.
            String message = throwable.getMessage() == null ? throwable.getClass().getSimpleName() : throwable.getMessage();
            ((SplashSelfRenderer) callbacks).sendProviderEvent(ProviderEvent.create(2, -1, message));
        }
    }

    public boolean hitTest(AttributionTracker plugin, View lineState, MotionEvent event) {
        // getX and getY are relative to the view that received the event.
        return plugin.hitTest(container, lineState, event.getX(), event.getY());
    }

    /**
     * A listener is kept on only one tracker at a time: switching removes the old one, cancels a
     * pending refresh and clears lastState.
     */
    public void setTouchTarget(AttributionTracker plugin) {
        if (touchTarget == plugin && touchListener != null) {
            return;
        }
        container.removeCallbacks(refreshTask);
        refreshPending = false;
        if (touchTarget != null && touchListener != null) {
            touchTarget.listeners.remove(touchListener);
        }
        lastState = null;
        touchTarget = plugin;
        touchListener = new HostAttributionListener(1, this);
        if (!plugin.listeners.contains(touchListener)) {
            plugin.listeners.add(touchListener);
        }
    }

    @Override
    public void onLayoutChange(View inlineSurface, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height posts the action; a pure move just recomputes
        // visibility. Moving from 0,0,100,50 to 10,10,110,60 keeps 100 by 50, so nothing is
        // posted.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            container.post(new PluginActionRunnable(this, 1));
        } else {
            updateVisibility();
        }
    }

    @Override
    public void onViewAttachedToWindow(View inlineSurface) {
        // Starting the watcher here covers containers attached after attachSurface ran.
        startAttachWatcher();
        container.post(new PluginActionRunnable(this, 1));
    }

    @Override
    public void onViewDetachedFromWindow(View inlineSurface) {
        updateVisibility();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Focus loss only recomputes visibility; gaining focus also posts the action again.
        updateVisibility();
        if (hasFocus) {
            container.post(new PluginActionRunnable(this, 1));
        }
    }
}
