package com.tapsdk.tapad.internal.runtime.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.SurfaceRenderer;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.view.ImageViewAttributeHandler;
import com.tapsdk.tapad.internal.runtime.view.MediaSlotView;
import com.tapsdk.tapad.internal.selfrender.SelfRenderView;
import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DismissListener2;

/**
 * The renderer of one runtime surface: the views the core made in its root container, by id, and
 * the playable web views among them with their controllers. Its events go back to the core for
 * its instance and surface.
 * <p>
 * The core describes a view first (type and configuration, then text, image and style) and the
 * view is built when it is first laid out, added or shown. Types: 1 text, 2 image (the image
 * attribute handler's type), 3 self-rendered ad container, 4 provider media slot; any other is a
 * plain container. A configuration's "name" makes the view findable by name ("root" is the
 * surface's root view); its "provider_slot" ({"role", "tracked"}) marks it for the ad provider.
 */
public final class CoreViewRenderer implements SurfaceRenderer {
    public static final int VIEW_TEXT = 1;
    public static final int VIEW_IMAGE = 2;
    public static final int VIEW_SELF_RENDER = 3;
    public static final int VIEW_MEDIA_SLOT = 4;

    /** Ids of image requests, unique in the process. */
    public static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<MRAIDWebView, PlayableWebController> CONTROLLERS = new WeakHashMap<>();

    public final Context context;
    /** Applies the styles of the surface's image views; made with the first one. */
    private ImageViewAttributeHandler imageAttributes;
    public final FrameLayout rootContainer;
    public final DirichletRuntime runtime;
    public final int instanceId;
    public final int surfaceId;
    public final SparseArray<View> views = new SparseArray<>();
    public final SparseArray<MRAIDWebView> webViews = new SparseArray<>();
    public final AtomicInteger nextViewId = new AtomicInteger(1);
    public final SparseArray<ViewState> viewStates = new SparseArray<>();
    public final Map<String, View> namedViews = new HashMap<>();
    /** The image bind of each image view, by view id. */
    public final SparseArray<ImageRequest> imageRequests = new SparseArray<>();
    public final SparseArray<ImageView> boundViews = new SparseArray<>();
    /** The core's callbacks of an image bind, by view id; a bind without callbacks has none. */
    public final SparseArray<ImageBindConfig> activeTasks = new SparseArray<>();
    public final SparseArray<ViewBinding> videoBindings = new SparseArray<>();
    public final SparseArray<OverlayEntry> overlays = new SparseArray<>();
    public final SparseArray<PopupEntry> popups = new SparseArray<>();
    public final FocusTracker focusTracker = new FocusTracker();
    public final ViewRefresher viewRefresher = new ViewRefresher();
    /** Hears that the surface's layout changed (views added, shown or hidden). */
    public LayoutObserver layoutObserver;
    /** The views the core marked for the ad provider, by view id. */
    public final SparseArray<ProviderSlot> slots = new SparseArray<>();
    public final ProviderState providerState = new ProviderState();
    public final AttributionTracker attributionTracker = new AttributionTracker(this);
    public final ProviderAttributionSlots attributionSlots = new ProviderAttributionSlots();
    /** Exposure tracking of the tracked provider slots, once a provider renders here. */
    public ViewTracker viewTracker;
    /** What a provider renderer is given along with the slots ("render_params" of the root's configuration). */
    public JSONObject renderParams = new JSONObject();

    public CoreViewRenderer(Context context, FrameLayout rootContainer, DirichletRuntime runtime, int instanceId,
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
    public static void report(CoreViewRenderer reporter, int eventId, Object[] keyValues) {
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

    public int dpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Records a view the core described; it is built on first use. */
    public void createView(int viewId, int viewType, String configJson) {
        JSONObject config;
        try {
            config = new JSONObject(configJson == null || configJson.isEmpty() ? "{}" : configJson);
        } catch (JSONException e) {
            config = new JSONObject();
        }
        viewStates.put(viewId, new ViewState(viewType, config));
    }

    /** Builds a described view once, with what was set on it so far. */
    public void materializeView(int viewId) {
        if (views.get(viewId) != null) {
            return;
        }
        ViewState state = viewStates.get(viewId);
        if (state == null) {
            return;
        }
        View view;
        switch (state.viewType) {
            case VIEW_TEXT:
                view = new TextView(context);
                break;
            case VIEW_IMAGE:
                view = new ImageView(context);
                break;
            case VIEW_SELF_RENDER:
                view = new SelfRenderView(context);
                break;
            case VIEW_MEDIA_SLOT:
                view = new MediaSlotView(context);
                break;
            default:
                view = new FrameLayout(context);
        }
        views.put(viewId, view);
        String name = state.config.optString("name", "");
        if (!name.isEmpty()) {
            namedViews.put(name, view);
        }
        JSONObject params = state.config.optJSONObject("render_params");
        if (params != null) {
            renderParams = params;
        }
        JSONObject slot = state.config.optJSONObject("provider_slot");
        if (slot != null) {
            ProviderSlot providerSlot = new ProviderSlot(slot.optString("role", ProviderSlot.ROLE_CREATIVE),
                    slot.optBoolean("tracked", false));
            slots.put(viewId, providerSlot);
            if (ProviderSlot.ROLE_MEDIA.equals(providerSlot.role)) {
                providerState.views.add(view);
            }
            if (providerSlot.tracked && viewTracker != null) {
                viewTracker.track(view, true);
            }
            attributionTracker.notifyChanged();
        }
        if (state.text != null && view instanceof TextView) {
            ((TextView) view).setText(state.text);
        }
        for (Map.Entry<String, String> style : state.styles.entrySet()) {
            applyStyle(view, state, style.getKey(), style.getValue());
        }
        if (state.imageUrl != null) {
            bindImage(viewId, state.imageUrl);
        }
    }

    public void setText(int viewId, String text) {
        ViewState state = viewStates.get(viewId);
        if (state != null) {
            state.text = text;
        }
        View view = views.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setStyle(int viewId, String propName, String value) {
        ViewState state = viewStates.get(viewId);
        if (state == null || propName == null) {
            return;
        }
        state.styles.put(propName, value);
        View view = views.get(viewId);
        if (view != null) {
            applyStyle(view, state, propName, value);
        }
    }

    /**
     * Style properties: backgroundColor, alpha, textColor, fontSize (sp), bringToFront and
     * focusable; an image view's (scaleType, tintColor and the common ones) go to the image
     * attribute handler. Others are kept on the state and not drawn.
     */
    private void applyStyle(View view, ViewState state, String name, String value) {
        try {
            if (view instanceof ImageView && !"bringToFront".equals(name) && !"focusable".equals(name)) {
                if (imageAttributes == null) {
                    imageAttributes = new ImageViewAttributeHandler(context);
                }
                imageAttributes.applyAttribute((ImageView) view, name, value);
                return;
            }
            switch (name) {
                case "backgroundColor":
                    view.setBackgroundColor(Color.parseColor(value));
                    return;
                case "alpha":
                    view.setAlpha(Float.parseFloat(value));
                    return;
                case "textColor":
                    if (view instanceof TextView) ((TextView) view).setTextColor(Color.parseColor(value));
                    return;
                case "fontSize":
                    if (view instanceof TextView) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(value));
                    }
                    return;
                case "bringToFront":
                    state.bringToFront = Boolean.parseBoolean(value);
                    return;
                case "focusable":
                    if (Boolean.parseBoolean(value)) focusTracker.track(view);
                    else focusTracker.untrack(view);
                    return;
                default:
            }
        } catch (RuntimeException ignored) {
            // An unreadable value leaves the view as it was.
        }
    }

    public void setImage(int viewId, String assetUrl) {
        ViewState state = viewStates.get(viewId);
        if (state != null) {
            state.imageUrl = assetUrl;
        }
        if (views.get(viewId) != null) {
            bindImage(viewId, assetUrl);
        }
    }

    /** Replaces the view's image bind; an empty url only cancels the old one. */
    private void bindImage(int viewId, String url) {
        ImageRequest old = imageRequests.get(viewId);
        if (old != null) {
            old.cancel();
            imageRequests.remove(viewId);
            boundViews.remove(viewId);
        }
        View view = views.get(viewId);
        if (!(view instanceof ImageView) || url == null || url.isEmpty()) {
            return;
        }
        ImageView imageView = (ImageView) view;
        ImageRequest request = new ImageRequest(this, viewId, imageView, url,
                new ImageLoadOptions(new ImageLoadOptionsBuilder()), -1, false);
        imageRequests.put(viewId, request);
        boundViews.put(viewId, imageView);
        request.attach();
    }

    /** An image loads into a view only while the view is on screen. */
    public boolean canLoadInto(ImageView view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    public void setTouchCallback(int viewId, TouchCallback callback, int options) {
        View view = views.get(viewId);
        if (view == null) {
            return;
        }
        if (callback == null) {
            view.setOnTouchListener(null);
            return;
        }
        // Option bit 1 keeps the touch for the core; otherwise the view still handles it.
        boolean consume = (options & 1) != 0;
        view.setOnTouchListener((v, event) -> {
            int index = event.getActionIndex();
            callback.onTouch(event.getActionMasked(), event.getX(index), event.getY(index), event.getRawX(),
                    event.getRawY(), event.getPointerId(index), event.getPointerCount(), event.getFlags(),
                    event.getEventTime());
            return consume;
        });
    }

    public void setClickCallback(int viewId, Runnable callback) {
        View view = views.get(viewId);
        if (view == null) {
            return;
        }
        if (callback == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        view.setOnClickListener(v -> callback.run());
    }

    /** Removes a view with its image bind, its video and its name. */
    public void destroyView(int viewId) {
        View view = views.get(viewId);
        ImageRequest request = imageRequests.get(viewId);
        if (request != null) {
            request.cancel();
        }
        imageRequests.remove(viewId);
        boundViews.remove(viewId);
        activeTasks.remove(viewId);
        ViewBinding binding = videoBindings.get(viewId);
        if (binding != null && binding.detachAction != null) {
            binding.detachAction.run();
        }
        setVideoHost(viewId, false);
        if (webViews.get(viewId) != null) {
            MRAIDWebView webView = webViews.get(viewId);
            unregister(viewId);
            webView.onDestroy();
        }
        views.remove(viewId);
        viewStates.remove(viewId);
        if (slots.get(viewId) != null) {
            slots.remove(viewId);
            providerState.views.remove(view);
            attributionTracker.notifyChanged();
        }
        if (view != null) {
            namedViews.values().remove(view);
            focusTracker.untrack(view);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        if (layoutObserver != null) {
            layoutObserver.onLayoutChanged();
        }
    }

    /**
     * Marks the view as hosting a video or not; leaving drops its binding, takes the video view out
     * and gives the anchor back its own clickability.
     */
    public void setVideoHost(int viewId, boolean host) {
        ViewState state = viewStates.get(viewId);
        if (state != null) {
            state.videoHost = host;
        }
        if (host) {
            return;
        }
        ViewBinding binding = videoBindings.get(viewId);
        videoBindings.remove(viewId);
        View anchor = views.get(viewId);
        if (binding == null) {
            return;
        }
        if (binding.videoView != null && binding.videoView.getParent() == anchor && anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).removeView(binding.videoView);
        }
        if (anchor != null) {
            anchor.setClickable(binding.anchorClickable);
        }
    }

    /** A hidden view gives up the focus it held inside it. */
    public void onViewHidden(View view) {
        View focused = rootContainer == null ? null : rootContainer.findFocus();
        if (focused != null && FocusTracker.isAncestor(focused, view)) {
            focused.clearFocus();
        }
    }

    /**
     * The view's frame in dp relative to the root (left, top, width, height), 1 when shown, its
     * alpha and the visible part of its area (0..1).
     */
    public void queryView(int viewId, float[] out) {
        View view = views.get(viewId);
        if (view == null || out == null || out.length < 7) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        int[] rootAt = new int[2];
        view.getLocationInWindow(at);
        if (rootContainer != null) {
            rootContainer.getLocationInWindow(rootAt);
        }
        out[0] = (at[0] - rootAt[0]) / density;
        out[1] = (at[1] - rootAt[1]) / density;
        out[2] = view.getWidth() / density;
        out[3] = view.getHeight() / density;
        out[4] = view.isShown() ? 1f : 0f;
        out[5] = view.getAlpha();
        Rect visible = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        out[6] = area > 0 && view.getGlobalVisibleRect(visible)
                ? Math.min(1f, (float) ((long) visible.width() * visible.height()) / area) : 0f;
    }

    /**
     * The size in dp that a text of the configuration ("text", "fontSize" in sp) takes within
     * maxWidth by maxHeight dp; singleLine false lets it wrap.
     */
    public float[] measureText(String configJson, float maxWidth, float maxHeight, boolean wrap) {
        JSONObject config;
        try {
            config = new JSONObject(configJson == null ? "{}" : configJson);
        } catch (JSONException e) {
            return new float[]{0f, 0f};
        }
        TextView text = new TextView(context);
        text.setText(config.optString("text", ""));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) config.optDouble("fontSize", 14d));
        text.setSingleLine(!wrap);
        int widthSpec = maxWidth > 0f
                ? View.MeasureSpec.makeMeasureSpec(dpToPx(maxWidth), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = maxHeight > 0f
                ? View.MeasureSpec.makeMeasureSpec(dpToPx(maxHeight), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        text.measure(widthSpec, heightSpec);
        float density = context.getResources().getDisplayMetrics().density;
        return new float[]{text.getMeasuredWidth() / density, text.getMeasuredHeight() / density};
    }

    /** The view the core named so, built if it was only described. */
    public View findView(String name) {
        View view = namedViews.get(name);
        if (view != null) {
            return view;
        }
        for (int i = 0; i < viewStates.size(); i++) {
            if (name.equals(viewStates.valueAt(i).config.optString("name", null))) {
                materializeView(viewStates.keyAt(i));
                return namedViews.get(name);
            }
        }
        return null;
    }

    /** Shows the provider's promotion view (named "promotion") when the page has one. */
    public void showPromotion() {
        View promotion = findView("promotion");
        if (promotion != null) {
            promotion.setVisibility(View.VISIBLE);
        }
    }

    public boolean isWindowFocused() {
        return rootContainer != null && rootContainer.hasWindowFocus();
    }

    /**
     * Shows an overlay with the content view and the callback its dismissal reports to; an overlay
     * already showing only takes the new content and callback.
     */
    public void updateOverlay(int overlayId, int contentViewId, int callbackId) {
        OverlayEntry entry = overlays.get(overlayId);
        if (entry == null || entry.dismissed) {
            return;
        }
        entry.callbackId = callbackId;
        materializeView(contentViewId);
        View content = views.get(contentViewId);
        if (content == null) {
            return;
        }
        entry.contentViewId = contentViewId;
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        Dialog dialog = entry.dialog;
        if (dialog == null) {
            dialog = new Dialog(context);
            entry.dialog = dialog;
            dialog.setCancelable(entry.style.cancelable);
            dialog.setOnDismissListener(new DismissListener2(2, this, entry));
        }
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            applyOverlayWindow(dialog.getWindow(), entry.style, -1, -2, -2);
        }
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException ignored) {
                // The surface's window is gone; the overlay stays recorded until removed.
            }
        }
    }

    /**
     * Sizes and places an overlay window by its style; width and height fall back to the given
     * values (-1 match parent, -2 wrap content), and offsetY applies when the style has none and
     * the given one is not negative.
     */
    public void applyOverlayWindow(Window window, OverlayStyle style, int width, int height, int offsetY) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int w = style.width == OverlayStyle.UNSET ? width : style.width < 0 ? style.width : dpToPx(style.width);
        int h = style.height == OverlayStyle.UNSET ? height : style.height < 0 ? style.height : dpToPx(style.height);
        window.setLayout(w, h);
        window.setGravity(style.gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        if (style.offsetY != OverlayStyle.UNSET) {
            params.y = dpToPx(style.offsetY);
        } else if (offsetY >= 0) {
            params.y = offsetY;
        }
        params.dimAmount = style.dimAmount;
        window.setAttributes(params);
        if (style.dimAmount > 0f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * An overlay's dialog went away. One the host did not take away (the user cancelled it) reports
     * reason 1 to its callback once and is dropped.
     */
    public void onOverlayDismissed(OverlayEntry entry, DialogInterface dialog) {
        if (entry.dismissed) {
            return;
        }
        entry.dismissed = true;
        entry.dismissReason = 1;
        if (entry.callbackId >= 0) {
            DirichletRuntime.getInstance().dispatchArrayEvent(17, new int[]{entry.callbackId, entry.id, 1}, null);
        }
        if (overlays.get(entry.id) == entry) {
            overlays.remove(entry.id);
        }
    }

    /** Takes an overlay away without reporting its dismissal. */
    public void removeOverlay(int overlayId) {
        OverlayEntry entry = overlays.get(overlayId);
        overlays.remove(overlayId);
        if (entry == null) {
            return;
        }
        entry.dismissed = true;
        Dialog dialog = entry.dialog;
        entry.dialog = null;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void releaseOverlays() {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            removeOverlay(overlays.keyAt(i));
        }
        for (int i = popups.size() - 1; i >= 0; i--) {
            PopupEntry entry = popups.valueAt(i);
            entry.dismissedByHost = true;
            entry.popup.dismiss();
        }
        popups.clear();
    }

    /**
     * Shows the view as a popup over the surface, at the top by zIndex order; a popup of lower
     * priority does not replace one showing. A positive duration (ms) dismisses it by itself.
     */
    public void showPopup(int viewId, int zIndex, int priority, int duration, int interactive) {
        if (rootContainer == null || rootContainer.getWindowToken() == null) {
            return;
        }
        PopupEntry current = popups.get(viewId);
        if (current != null && current.popup.isShowing()) {
            if (current.priority > priority) {
                return;
            }
            current.dismissedByHost = true;
            current.popup.dismiss();
        }
        materializeView(viewId);
        View content = views.get(viewId);
        if (content == null) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, interactive != 0);
        popup.setTouchable(interactive != 0);
        popup.setElevation(zIndex);
        PopupEntry entry = new PopupEntry(viewId, priority, popup);
        popup.setOnDismissListener(() -> {
            if (popups.get(viewId) == entry) {
                popups.remove(viewId);
            }
        });
        popups.put(viewId, entry);
        popup.showAtLocation(rootContainer, Gravity.CENTER, 0, 0);
        if (duration > 0) {
            rootContainer.postDelayed(() -> {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }, duration);
        }
    }

    /** Drops every view of this surface; playable web views are destroyed. */
    public void release() {
        for (int i = webViews.size() - 1; i >= 0; i--) {
            MRAIDWebView webView = webViews.valueAt(i);
            unregister(webViews.keyAt(i));
            webView.onDestroy();
        }
        for (int i = 0; i < imageRequests.size(); i++) {
            imageRequests.valueAt(i).cancel();
        }
        imageRequests.clear();
        boundViews.clear();
        activeTasks.clear();
        videoBindings.clear();
        viewStates.clear();
        namedViews.clear();
        focusTracker.trackedViews.clear();
        slots.clear();
        providerState.views.clear();
        attributionTracker.listeners.clear();
        if (viewTracker != null) {
            viewTracker.release();
            viewTracker = null;
        }
        views.clear();
        if (rootContainer != null) {
            rootContainer.removeAllViews();
        }
    }

    /** A touch on a view, as the core hears it (coordinates in px). */
    public interface TouchCallback {
        void onTouch(int eventType, float x, float y, float rawX, float rawY, int pointerId, int pointerCount,
                     int flags, long timestamp);
    }

    public interface LayoutObserver {
        void onLayoutChanged();
    }

    /** Lays a container out again after the core changed its children. */
    public static final class ViewRefresher {
        public void refresh(ViewGroup group) {
            group.requestLayout();
            group.invalidate();
        }
    }
}
