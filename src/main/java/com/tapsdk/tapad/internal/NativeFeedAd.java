/*
 * Wraps one native feed ad whose fields are parsed from a JSON object and whose behaviour is
 * driven by a runtime reached through AdManager. App calls become JSON events posted to that
 * runtime, keyed by its instance id and adId, and runtime callbacks come back through
 * dispatchNativeEvent to the registered listeners. The app either composes the ad itself with
 * registerViewForInteraction or takes a shell view from getAdView; both paths start a
 * VisibilityChecker that feeds reportVisibility. When the runtime or a media surface is
 * unavailable, the ad switches to useFallback, shows a static image and stops posting events.
 * dispose lets only its first call through and runs an ActionRunnable on the main thread;
 * releaseResources can unregister the ad from AdManager.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceRegistry;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionRunnable;
import unnamed.DispatchAdapter;
import unnamed.ViewClickAdapter;

public final class NativeFeedAd implements TapFeedAd {

    public final AdManager adManager;
    /**
     * Atomic because dispose may be called from any thread; once true, sendEvent,
     * sendBiddingNotification, presentFeedMedia, reportValidView and registerViewForInteraction do
     * nothing, isValid is false and getAdView returns null.
     */
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    public final FeedPassiveClickAdapter clickPassiveListener = new FeedPassiveClickAdapter(this);
    public final FeedAdBadge logoLoader = new FeedAdBadge();

    public final int adId;

    public final String iconUrl;
    public final float score;
    public final String title;
    public final String description;
    public final String apkSize;
    public final long apkSizeBytes;
    public final int interactionType;
    public final int imageMode;
    public final long price;
    public final List<ImageInfo> imageInfos;
    public final ComplianceInfoImpl complianceInfo;
    public final HashMap<String, Object> mediaExtraInfo;

    public FrameLayout adView;
    public VisibilityChecker visibilityChecker;
    public ViewGroup container;
    /**
     * Surface ids from SurfaceRegistry for the inline media and for the overlay; -1 means none is
     * held, and any positive id is closed in releaseResources.
     */
    public int mediaHandle = -1;
    public int overlayMediaHandle = -1;
    public boolean useFallback;
    /**
     * Guards the onDistinctAdShow/onAdShow pair so it fires at most once, whichever of
     * showFallbackImage, reportVisibility or the runtime's show callback comes first.
     */
    public boolean shown;
    public boolean validViewReported;
    /**
     * Set on the first "downloading" state so onDownloadStart fires once per download; an error or
     * an idle state clears it.
     */
    public boolean downloadStarted;
    public boolean selfVideoController;
    /**
     * Last view passed to reportClick, handed to listeners when the runtime later reports the
     * click.
     */
    public View clickedView;
    public VideoOption videoOption;

    public TapFeedAd.AdInteractionListener interactionListener;
    public TapFeedAd.ExpressRenderListener expressRenderListener;
    public TapFeedAd.VideoAdListener videoAdListener;
    public TapAppDownloadListener downloadListener;

    /**
     * Every field has a default, so a sparse JSON object still yields a usable ad: missing strings
     * become empty, numbers become zero, and a missing compliance object becomes an empty
     * ComplianceInfoImpl.
     */
    public NativeFeedAd(AdManager adManager, int adId, JSONObject estimateJson) {
        this.adManager = adManager;
        this.adId = adId;
        iconUrl = estimateJson.optString("icon_url", "");
        score = (float) estimateJson.optDouble("score", 0d);
        title = estimateJson.optString("title", "");
        description = estimateJson.optString("description", "");
        apkSize = estimateJson.optString("apk_size", "");
        apkSizeBytes = estimateJson.optLong("apk_size_bytes", 0L);
        interactionType = estimateJson.optInt("interaction_type", 0);
        imageMode = estimateJson.optInt("image_mode", 0);
        price = estimateJson.optLong("price", 0L);
        Math.max(72, Math.min(600, estimateJson.optInt("template_preferred_height_dp", 162)));
        JSONArray jsonArray = estimateJson.optJSONArray("images");
        List<ImageInfo> staticImages;
        if (jsonArray == null) {
            staticImages = Collections.emptyList();
        } else {
            List<ImageInfo> tempList = new ArrayList<>();
            // Entries that are not JSON objects are skipped, so a three-element array holding one
            // string yields two ImageInfo items; the stored list is unmodifiable.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imageJson = jsonArray.optJSONObject(i);
                if (imageJson != null) {
                    tempList.add(new ImageInfo(imageJson));
                }
            }
            staticImages = Collections.unmodifiableList(tempList);
        }
        imageInfos = staticImages;
        complianceInfo = new ComplianceInfoImpl(estimateJson.optJSONObject("compliance"));
        mediaExtraInfo = MediaExtraParser.parse(estimateJson);
    }

    /**
     * Posts the release event straight to the runtime instead of through sendEvent, because
     * sendEvent drops everything once disposed is set. No runtime call is made in fallback mode.
     * releaseResources(true) then also removes the ad from AdManager.
     */
    public void destroyFeedRuntime() {
        JSONObject event = AdManager.createEvent("release");
        if (!useFallback) {
            CoreAdInstance runtime = AdManager.getRuntime(adManager);
            if (runtime != null) {
                runtime.module.postCallIntAsync("ad_native_feed_event_instance", null,
                        runtime.instanceId, adId, event.toString());
            }
        }
        releaseResources(true);
    }

    /**
     * Returns early if disposed or if a surface is already held, so repeated calls never register
     * a second surface. The static fallback image is shown instead when there is no runtime or
     * when SurfaceRegistry refuses the host by returning an id of zero or less.
     */
    public void presentFeedMedia(FrameLayout host) {
        if (disposed.get() || mediaHandle > 0) {
            return;
        }
        CoreAdInstance runtime = AdManager.getRuntime(adManager);
        if (runtime == null) {
            fallbackToImage(host, false);
            return;
        }
        int handle = SurfaceRegistry.register(host, 4);
        if (handle <= 0) {
            fallbackToImage(host, false);
            return;
        }
        // Stored before the asynchronous call, so a second call made meanwhile takes the early
        // return.
        mediaHandle = handle;
        runtime.module.postCallIntAsync("ad_present_native_feed_media_instance",
                new DispatchAdapter(4, this, host), runtime.instanceId, adId, handle);
    }

    /**
     * A surface id of zero or less means no media surface was obtained, so the fallback image goes
     * into the host; a positive id leaves the host as it is.
     */
    public void fallbackIfNoMedia(FrameLayout host, boolean open, int fid) {
        if (fid <= 0) {
            fallbackToImage(host, open);
        }
    }

    public void fallbackToImage(FrameLayout host, boolean open) {
        // open selects the overlay surface, otherwise the inline one. If the registry still knows
        // that id, the view it detaches replaces the passed host. The handle is then cleared so
        // releaseResources does not close it.
        int fid = open ? overlayMediaHandle : mediaHandle;
        if (fid > 0) {
            FrameLayout resolved = SurfaceRegistry.detachHostView(fid);
            if (resolved != null) {
                host = resolved;
            }
        }
        if (open) {
            overlayMediaHandle = -1;
        } else {
            mediaHandle = -1;
        }
        // From here on, sendEvent and bidding notices are dropped, isValid answers true without
        // asking the runtime, and getPrice returns 0.
        useFallback = true;
        showFallbackImage(host, open);
    }

    public void showFallbackImage(FrameLayout host, boolean allowClose) {
        // Clears whatever the host held, then fills it with the fallback drawable stretched to
        // both dimensions on a white background; only the overlay case (allowClose true) gets a
        // close button.
        host.removeAllViews();
        host.setBackgroundColor(0xFFFFFFFF);
        ImageView imageView = new ImageView(host.getContext());
        imageView.setImageResource(R.drawable.tapad_feed_extreme_fallback);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        host.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (allowClose) {
            addCloseButton(host);
        }
        // Counts as the ad's show if nothing has reported one yet.
        if (!shown) {
            shown = true;
            TapFeedAd.AdInteractionListener listener = interactionListener;
            if (listener != null) {
                listener.onDistinctAdShow(this);
                listener.onAdShow(this);
            }
        }
        adManager.mainHandler.postDelayed(new ActionRunnable(this, 0), 1000);
    }

    public void addCloseButton(FrameLayout host) {
        TextView close = new TextView(host.getContext());
        close.setText("\u00d7");
        close.setTextColor(0xFFFFFFFF);
        close.setTextSize(16f);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(0x99000000);
        close.setOnClickListener(new ViewClickAdapter(4, this, host));
        // A square 28 dp on each side, pinned to the top-right corner with 8 dp margins, all
        // converted to pixels against the host's context; the background is black at alpha 0x99
        // behind a white multiplication sign.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                AdManager.dpToPx(host.getContext(), 28),
                AdManager.dpToPx(host.getContext(), 28),
                Gravity.TOP | Gravity.RIGHT);
        params.topMargin = params.rightMargin = AdManager.dpToPx(host.getContext(), 8);
        host.addView(close, params);
    }

    /**
     * Monitors the container when the app has registered one, otherwise the adView shell. A new
     * checker is made only when that target changes, and the old one is stopped by clearing
     * running and removing its queued callback. For example, getAdView starts tracking the shell,
     * and a later registerViewForInteraction moves tracking to the app's container. With nothing
     * to monitor, each call sends a not-visible report with zero size and the current Wi-Fi state.
     */
    public void startVisibilityTracking() {
        View monitored = adView;
        if (monitored == null) {
            monitored = null;
        }
        if (container != null) {
            monitored = container;
        }
        if (visibilityChecker == null || visibilityChecker.container != monitored) {
            if (visibilityChecker != null) {
                visibilityChecker.running = false;
                visibilityChecker.container.removeCallbacks(visibilityChecker);
            }
            visibilityChecker = monitored == null ? null : new VisibilityChecker(this, (ViewGroup) monitored);
            if (visibilityChecker == null) {
                reportVisibility(false, 0, 0, 0,
                        AdManager.isWifiConnected(adManager.appContext));
            } else if (!visibilityChecker.running) {
                visibilityChecker.running = true;
                visibilityChecker.container.post(visibilityChecker);
            }
        }
    }

    /**
     * Null lists and null entries are skipped; each view gets its own listener carrying the role,
     * which replaces any click listener the view already had.
     */
    public void bindClickViews(String role, List<View> views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(new ViewClickAdapter(5, this, role));
            }
        }
    }

    /**
     * Fires onAdValidView at most once and never after dispose.
     */
    public void reportValidView() {
        if (validViewReported || disposed.get()) {
            return;
        }
        validViewReported = true;
        TapFeedAd.AdInteractionListener listener = interactionListener;
        if (listener != null) {
            listener.onAdValidView(this);
        }
    }

    public void reportVisibility(boolean visible,
                                 int percentVisible,
                                 int widthPx,
                                 int heightPx,
                                 boolean wifiConnected) {
        // In fallback mode nothing goes to the runtime, and the only effect is the first show.
        // That needs the view visible with a positive percentage, so a report of (true, 0, …)
        // counts for nothing.
        if (useFallback) {
            if (visible && percentVisible > 0 && !shown) {
                shown = true;
                TapFeedAd.AdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onDistinctAdShow(this);
                    listener.onAdShow(this);
                }
            }
            return;
        }
        JSONObject event = AdManager.createEvent("visibility");
        // Each put is guarded on its own, so a key that fails to store does not keep the other
        // keys out of the event.
        try {
            event.put("attached", visible);
        } catch (Throwable ignored) {
        }
        try {
            event.put("visible_percent", percentVisible);
        } catch (Throwable ignored) {
        }
        try {
            event.put("width", widthPx);
        } catch (Throwable ignored) {
        }
        try {
            event.put("height", heightPx);
        } catch (Throwable ignored) {
        }
        try {
            event.put("is_wifi", wifiConnected);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    public void reportClick(String role, View view) {
        // Remembered so the runtime's later click callback can name the view; the event itself
        // carries only the role.
        clickedView = view;
        JSONObject event = AdManager.createEvent("click");
        try {
            event.put("role", role);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    public void onCloseClicked(FrameLayout host, View view) {
        // The listener is read before dispose; releaseResources later sets this field to null.
        TapFeedAd.ExpressRenderListener listener = expressRenderListener;
        if (listener != null) {
            listener.onAdClosed(host);
        }
        dispose();
    }

    /**
     * Called with true by destroyFeedRuntime. It marks the ad disposed, stops the visibility
     * checker, detaches the logo loader, and closes any held surfaces. It then removes the shell
     * from its parent, empties it, and nulls the four listener fields. With removeFromAdManager,
     * the ad leaves AdManager.feedAds under its adId, and AdManager.shutdown runs once that map is
     * empty.
     */
    public void releaseResources(boolean removeFromAdManager) {
        disposed.set(true);
        if (visibilityChecker != null) {
            visibilityChecker.running = false;
            visibilityChecker.container.removeCallbacks(visibilityChecker);
            visibilityChecker = null;
        }
        visibilityChecker = null;
        logoLoader.detach();
        container = null;
        if (mediaHandle > 0) {
            SurfaceRegistry.closeById(mediaHandle);
        }
        if (overlayMediaHandle > 0) {
            SurfaceRegistry.closeById(overlayMediaHandle);
        }
        overlayMediaHandle = -1;
        mediaHandle = -1;
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.removeAllViews();
        }
        adView = null;
        interactionListener = null;
        videoAdListener = null;
        expressRenderListener = null;
        downloadListener = null;
        if (removeFromAdManager) {
            adManager.feedAds.remove(Integer.valueOf(adId));
            if (adManager.feedAds.isEmpty()) {
                adManager.shutdown();
            }
        }
    }

    /**
     * Fire-and-forget with no callback; nothing is sent in fallback mode, after dispose, or while
     * the runtime is unavailable.
     */
    public void sendEvent(JSONObject event) {
        if (useFallback || disposed.get() || useFallback) {
            return;
        }
        CoreAdInstance runtime = AdManager.getRuntime(adManager);
        if (runtime != null) {
            runtime.module.postCallIntAsync("ad_native_feed_event_instance", null,
                    runtime.instanceId, adId, event.toString());
        }
    }

    /**
     * autoplay_policy is 1 only for an explicit WIFI policy and 2 for any other policy or no
     * option at all; the Wi-Fi state is read at send time.
     */
    public void sendVideoOption() {
        VideoOption option = videoOption;
        JSONObject event = AdManager.createEvent("video_option");
        try {
            event.put("autoplay_policy",
                    option != null && option.autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI ? 1 : 2);
        } catch (Throwable ignored) {
        }
        try {
            event.put("is_wifi", AdManager.isWifiConnected(adManager.appContext));
        } catch (Throwable ignored) {
        }
        try {
            event.put("self_video_controller", selfVideoController);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    /**
     * A win is sent as 1 and a loss as 0, and a null map is sent as an empty JSON object. The
     * notice is dropped in fallback mode, after dispose, or without a runtime.
     */
    public void sendBiddingNotification(Map<String, Object> params,
                                        boolean win) {
        if (useFallback || disposed.get()) {
            return;
        }
        CoreAdInstance runtime = AdManager.getRuntime(adManager);
        if (runtime == null) {
            return;
        }
        JSONObject payload = params == null ? new JSONObject() : new JSONObject(params);
        runtime.module.postCallIntAsync("ad_native_feed_bidding_instance", null,
                runtime.instanceId, adId, win ? 1 : 0, payload.toString());
    }

    /**
     * Disposed ads are never valid and fallback ads always are. Otherwise the runtime is asked
     * synchronously, only a reply of 1 counts, and any exception reads as invalid.
     */
    @Override
    public boolean isValid() {
        if (disposed.get()) {
            return false;
        }
        if (useFallback) {
            return true;
        }
        CoreAdInstance runtime = AdManager.getRuntime(adManager);
        if (runtime == null) {
            return false;
        }
        try {
            return runtime.module.postCallIntSync(
                    "ad_native_feed_is_valid_instance", runtime.instanceId, adId) == 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> params) {
        sendBiddingNotification(params, true);
    }

    @Override
    public void sendLossNotification(Map<String, Object> params) {
        sendBiddingNotification(params, false);
    }

    /**
     * Builds the shell once and returns the same view afterwards: a black FrameLayout, full width
     * and 220 dp tall. Tracking starts at once, and an attach-state listener is added to the
     * shell.
     */
    @Override
    public View getAdView() {
        if (disposed.get()) {
            return null;
        }
        if (adView == null) {
            int height = AdManager.dpToPx(adManager.appContext, 220);
            // Prefer the host context, falling back to the application context.
            Context hostContext = (Context) adManager.contextRef.get();
            FrameLayout shell = new FrameLayout(hostContext == null ? adManager.appContext : hostContext);
            shell.setBackgroundColor(0xFF000000);
            shell.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height));
            adView = shell;
            startVisibilityTracking();
            shell.addOnAttachStateChangeListener(new FeedAttachStateListener(this, shell));
        }
        return adView;
    }

    @Override
    public void render(Activity activity, FeedOption feedOption) {
        // Native feed ads are not rendered by the SDK, so a render request reports failure code
        // -53 when an express listener is set and is ignored otherwise.
        if (expressRenderListener != null) {
            expressRenderListener.onRenderFail(null, this, -53,
                    "Native Feed is app-composed; call getAdView(), or load Express Feed");
        }
    }

    @Override
    public void render(FeedOption feedOption) {
        render(null, feedOption);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container,
                                           List<View> clickViews,
                                           List<View> creativeViews,
                                           List<View> adLabels,
                                           List<View> channelView,
                                           List<View> interestView,
                                           TapFeedAd.AdInteractionListener interactionListener) {
        registerViewForInteraction(null, container, clickViews, creativeViews, adLabels, channelView, interestView,
                interactionListener);
    }

    /**
     * The activity is not used. Each list maps to a role: click views to view, creative views to
     * creative, ad labels to description, channel views to privacy, and interest views to
     * permission. The container is set before tracking starts, so the checker watches the app's
     * view rather than the shell.
     */
    @Override
    public void registerViewForInteraction(Activity activity,
                                           ViewGroup container,
                                           List<View> clickViews,
                                           List<View> creativeViews,
                                           List<View> adLabels,
                                           List<View> channelView,
                                           List<View> interestView,
                                           TapFeedAd.AdInteractionListener interactionListener) {
        if (disposed.get()) {
            return;
        }
        this.interactionListener = interactionListener;
        bindClickViews("view", clickViews);
        bindClickViews("creative", creativeViews);
        bindClickViews("description", adLabels);
        bindClickViews("privacy", channelView);
        bindClickViews("permission", interestView);
        this.container = container;
        // The logo loader gets the compliance ad-logo URL, which is empty when the ad carried
        // none.
        logoLoader.attach(container, complianceInfo.getAdLogIconUrl());
        startVisibilityTracking();
    }

    @Override
    public void setIsSelfDoubleWindow(boolean enabled) {
        JSONObject event = AdManager.createEvent("self_double_window");
        try {
            event.put("enabled", enabled);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    @Override
    public void setVolumeVisible(boolean visible) {
    }

    @Override
    public void setVideoOption(VideoOption option) {
        videoOption = option;
        sendVideoOption();
    }

    @Override
    public void setVideoAdListener(TapFeedAd.VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    @Override
    public TapFeedAd.AdClickPassiveListener getAdClickPassiveListener() {
        return clickPassiveListener;
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // Copies, so callers may change the returned collections without touching the ad.
        return new ArrayList<>(imageInfos);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>(mediaExtraInfo);
    }

    @Override
    public int getInteractionType() {
        return interactionType;
    }

    @Override
    public void setExpressRenderListener(TapFeedAd.ExpressRenderListener interaction) {
        this.expressRenderListener = interaction;
    }

    @Override
    public void setDownloadListener(TapAppDownloadListener listener) {
        // A newly set listener is told onIdle at once, so it starts from an idle state.
        downloadListener = listener;
        if (listener != null) {
            listener.onIdle();
        }
    }

    @Override
    public void confirmDownload() {
        sendEvent(AdManager.createEvent("confirm_download"));
    }

    @Override
    public void cancelDownload() {
        sendEvent(AdManager.createEvent("cancel_download"));
    }

    @Override
    public void openVideoVolume() {
        JSONObject event = AdManager.createEvent("video_control");
        try {
            event.put("command", "unmute");
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    @Override
    public void closeVideoVolume() {
        JSONObject event = AdManager.createEvent("video_control");
        try {
            event.put("command", "mute");
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    @Override
    public void closeDownloadFloatingDialog() {
    }

    @Override
    public void setVideoPlaySelfController(boolean selfControlled) {
        selfVideoController = selfControlled;
        sendVideoOption();
    }

    @Override
    public void startVideoPlay() {
        JSONObject event = AdManager.createEvent("video_control");
        try {
            event.put("command", "play");
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    @Override
    public void stopVideoPlay() {
        JSONObject event = AdManager.createEvent("video_control");
        try {
            event.put("command", "pause");
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getApkSize() {
        return apkSize;
    }

    @Override
    public long getApkSizeBytes() {
        return apkSizeBytes;
    }

    @Override
    public int getImageMode() {
        return imageMode;
    }

    @Override
    public long getPrice() {
        return useFallback ? 0L : price;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return complianceInfo;
    }

    @Override
    public void dispose() {
        // compareAndSet lets only the first call through, from any thread. The ActionRunnable with
        // code 1 runs inline on the main thread and is posted there otherwise. disposed is already
        // true when it runs, so sendEvent ignores events from then on.
        if (disposed.compareAndSet(false, true)) {
            ActionRunnable destroyAction = new ActionRunnable(this, 1);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                destroyAction.run();
            } else {
                adManager.mainHandler.post(destroyAction);
            }
        }
    }

    // Routes runtime callbacks to the listeners registered on this ad.
    public static void dispatchNativeEvent(NativeFeedAd feedAd, String event, JSONObject payload) {
        // Unknown event names reach the default branch and are ignored.
        switch (event) {
            // Both click cases pass clickedView, the last view reportClick saw, which is null if
            // none was reported; the express listener hears both as a plain click.
            case "onNativeFeedAdClicked":
                if (feedAd.interactionListener != null) {
                    feedAd.interactionListener.onAdClicked(feedAd.clickedView, feedAd);
                }
                if (feedAd.expressRenderListener != null) {
                    feedAd.expressRenderListener.onAdClicked(feedAd.clickedView);
                }
                return;
            case "onNativeFeedAdCreativeClick":
                if (feedAd.interactionListener != null) {
                    feedAd.interactionListener.onAdCreativeClick(feedAd.clickedView, feedAd);
                }
                if (feedAd.expressRenderListener != null) {
                    feedAd.expressRenderListener.onAdClicked(feedAd.clickedView);
                }
                return;
            // Shares the shown flag with the local paths, so the runtime's show and a fallback
            // show never both reach the listener.
            case "onNativeFeedAdShow":
                if (feedAd.shown) {
                    return;
                }
                feedAd.shown = true;
                if (feedAd.interactionListener != null) {
                    feedAd.interactionListener.onDistinctAdShow(feedAd);
                    feedAd.interactionListener.onAdShow(feedAd);
                }
                return;
            case "onNativeFeedAdValidShow":
                feedAd.reportValidView();
                return;
            case "onNativeFeedAdClose":
                feedAd.dispose();
                return;
            // When a shell view exists, the failure is absorbed by showing the fallback image in
            // it. Only without a shell is the express listener told, and then with a null view.
            case "onNativeFeedRenderFail":
                if (feedAd.adView != null) {
                    feedAd.fallbackToImage(feedAd.adView, false);
                    return;
                }
                if (feedAd.expressRenderListener != null) {
                    feedAd.expressRenderListener.onRenderFail(feedAd.adView, feedAd,
                            payload.optInt("code", -1),
                            payload.optString("message", ""));
                }
                return;
            case "onNativeFeedDownloadConfirmRequired":
                if (feedAd.interactionListener != null) {
                    feedAd.interactionListener.onDownloadWindowConfirm(feedAd);
                }
                return;
            case "onNativeFeedDownloadState": {
                TapAppDownloadListener downloadListener = feedAd.downloadListener;
                if (downloadListener == null) {
                    return;
                }
                // A missing state reads as idle. For example, downloading 10, downloading 60,
                // paused, downloading 80 gives one onDownloadStart, progress 10 and 60,
                // onDownloadPause, then progress 80 with no second start, because only error or
                // idle clear downloadStarted.
                switch (payload.optString("state", "idle")) {
                    case "downloading":
                        if (!feedAd.downloadStarted) {
                            feedAd.downloadStarted = true;
                            downloadListener.onDownloadStart();
                        }
                        downloadListener.onUpdateDownloadProgress(
                                payload.optInt("progress", 0));
                        return;
                    case "paused":
                        downloadListener.onDownloadPause();
                        return;
                    case "completed":
                        downloadListener.onDownloadComplete();
                        return;
                    case "installed":
                        downloadListener.onInstalled();
                        return;
                    case "error":
                        feedAd.downloadStarted = false;
                        downloadListener.onDownloadError();
                        return;
                    default:
                        feedAd.downloadStarted = false;
                        downloadListener.onIdle();
                        return;
                }
            }
            case "onNativeFeedVideoStart":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoStart(feedAd);
                }
                return;
            case "onNativeFeedVideoPause":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoPause(feedAd);
                }
                return;
            case "onNativeFeedVideoPrepared":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoPrepared(feedAd);
                }
                return;
            // A missing code and message arrive as -1 and an empty string.
            case "onNativeFeedVideoError":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoError(feedAd,
                            payload.optInt("code", -1),
                            payload.optString("message", ""));
                }
                return;
            case "onNativeFeedVideoVolumeOpen":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoVolumeOpen(feedAd);
                }
                return;
            case "onNativeFeedVideoVolumeClose":
                if (feedAd.videoAdListener != null) {
                    feedAd.videoAdListener.onVideoVolumeClose(feedAd);
                }
                return;
            default:
        }
    }
}
