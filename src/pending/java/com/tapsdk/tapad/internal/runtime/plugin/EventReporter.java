package com.tapsdk.tapad.internal.runtime.plugin;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.Surface2;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The renderer of one runtime surface: the views the core made in its root container, by id, and
 * the playable web views among them with their controllers. Its events go back to the core for
 * its instance and surface.
 */
public final class EventReporter implements Surface2 {
    /** Ids of image requests, unique in the process. */
    public static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<MRAIDWebView, PlayableWebController> CONTROLLERS = new WeakHashMap<>();

    public final Context context;
    public final FrameLayout rootContainer;
    public final DirichletRuntime runtime;
    public final int instanceId;
    public final int surfaceId;
    public final SparseArray<View> views = new SparseArray<>();
    public final SparseArray<MRAIDWebView> webViews = new SparseArray<>();
    public final AtomicInteger nextViewId = new AtomicInteger(1);

    public EventReporter(Context context, FrameLayout rootContainer, DirichletRuntime runtime, int instanceId,
                         int surfaceId) {
        this.context = context;
        this.rootContainer = rootContainer;
        this.runtime = runtime;
        this.instanceId = instanceId;
        this.surfaceId = surfaceId;
    }

    /**
     * Sends a renderer event with its fields (name, value pairs; a pair with a null name is left
     * out) to the core as [instance, surface, event] with the fields as JSON.
     */
    public static void report(EventReporter reporter, int eventId, Object[] keyValues) {
        if (reporter == null) {
            return;
        }
        JSONObject fields = new JSONObject();
        try {
            for (int i = 0; keyValues != null && i + 1 < keyValues.length; i += 2) {
                if (keyValues[i] != null) {
                    fields.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
                }
            }
        } catch (JSONException ignored) {
        }
        reporter.runtime.dispatchIntTripleEvent(reporter.instanceId, reporter.surfaceId, eventId, fields.toString());
    }

    /** The controller of a playable web view; a view with none gets a detached one (no event ids). */
    public static PlayableWebController controllerFor(MRAIDWebView webView) {
        synchronized (CONTROLLERS) {
            PlayableWebController controller = CONTROLLERS.get(webView);
            return controller != null ? controller : new PlayableWebController();
        }
    }

    /** A loaded page hears the visibility its controller holds now. */
    public static void onPageFinished(PlayableWebController controller, MRAIDWebView webView) {
        controller.setViewable(webView, controller.viewable);
    }

    /** True when view is ancestor itself or lies inside it. */
    public static boolean isDescendant(View view, View ancestor) {
        if (view == null || ancestor == null) {
            return false;
        }
        if (view == ancestor) {
            return true;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /** Keeps a playable web view under its view id, with the controller that runs it. */
    public void register(int viewId, MRAIDWebView webView, PlayableWebController controller) {
        views.put(viewId, webView);
        webViews.put(viewId, webView);
        synchronized (CONTROLLERS) {
            CONTROLLERS.put(webView, controller);
        }
    }

    public void unregister(int viewId) {
        MRAIDWebView webView = webViews.get(viewId);
        webViews.remove(viewId);
        views.remove(viewId);
        if (webView != null) {
            synchronized (CONTROLLERS) {
                CONTROLLERS.remove(webView);
            }
        }
    }

    /** Drops every view of this surface; playable web views are destroyed. */
    public void release() {
        for (int i = webViews.size() - 1; i >= 0; i--) {
            MRAIDWebView webView = webViews.valueAt(i);
            unregister(webViews.keyAt(i));
            webView.onDestroy();
        }
        views.clear();
        if (rootContainer != null) {
            rootContainer.removeAllViews();
        }
    }
}
