/*
 * Turns one ad JSON entry from a feed load into the publisher-facing TapFeedAd, copying its
 * display fields once at construction and routing every later action by itemId. State is per item
 * and mutable: surfaceHandle, destroyed, shown, downloadStarted and clickedView tie app calls to
 * the core's later events. The usual order is getAdView or render, then
 * registerViewForInteraction, then core events through dispatchCoreEvent, and finally dispose.
 * Once destroyed, the item answers invalid, drops outgoing events and no longer calls its
 * listeners, except from core events still being dispatched to it.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceRegistry;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of an express feed load, kept by its ExpressFeedLoader under its item id. The core
 * renders the item's template into the item's view (a feed surface it is presented on) and reports
 * the item's events by id (dispatchCoreEvent); what the app does with the item (clicks, video and
 * download commands, bidding notices, release) goes back to the core through the loader's
 * instance. An item the SDK renders itself (the loader's extreme fallback, or media_extra_info
 * "render_owner" "sdk") shows its first image in its view and counts as shown once the view is in
 * a window; no core hears of it.
 */
public final class FeedAdItem implements TapFeedAd {
    /**
     * The loader that created the item; it supplies the contexts, the main handler, the active
     * core and the feedAds map this item is removed from.
     */
    public final ExpressFeedLoader owner;
    /**
     * Key of this item in owner.feedAds and the item argument of every core call, so the core can
     * tell the items of one instance apart.
     */
    public final int itemId;
    /** The loader's fallback item: rendered here, valid until destroyed, priced 0. */
    public boolean extremeFallback;

    public final String title;
    public final String description;
    public final String iconUrl;
    public final String apkSize;
    public final float score;
    public final long apkSizeBytes;
    public final long price;
    public final int interactionType;
    public final int imageMode;
    public final int preferredHeightDp;
    public final List<ImageInfo> images;
    public final ComplianceInfoImpl complianceInfo;
    public final HashMap<String, Object> mediaExtraInfo;

    /**
     * Created lazily by getAdView and cleared by destroy; the express render listener receives it
     * on failure and close.
     */
    public FrameLayout adView;
    /** The feed surface the core presents the template on; -1 while none is registered. */
    public int surfaceHandle = -1;
    /**
     * Set by destroy; after it getAdView returns null, isValid is false and sendEvent drops
     * everything.
     */
    public boolean destroyed;
    /** Show callbacks fire once, whether the core or the SDK's own render shows the item. */
    public boolean shown;
    /**
     * Lets downloadState fire onDownloadStart only on the first "downloading" state of each
     * download attempt.
     */
    public boolean downloadStarted;
    /**
     * The last view the app clicked, kept because the core confirms a click later through an event
     * that carries no view; stays null for a passive click.
     */
    public View clickedView;

    public TapFeedAd.AdInteractionListener interactionListener;
    public TapFeedAd.ExpressRenderListener expressRenderListener;
    public TapFeedAd.VideoAdListener videoAdListener;
    public TapAppDownloadListener downloadListener;

    /**
     * Every field falls back to a default when its key is missing, e.g. a missing
     * "preferred_height_dp" gives 162 dp and a missing "price" gives 0.
     */
    public FeedAdItem(ExpressFeedLoader owner, int itemId, JSONObject item) {
        this.owner = owner;
        this.itemId = itemId;
        title = item.optString("title", "");
        description = item.optString("description", "");
        iconUrl = item.optString("icon_url", "");
        apkSize = item.optString("apk_size", "");
        score = (float) item.optDouble("score", 0d);
        apkSizeBytes = item.optLong("apk_size_bytes", 0L);
        price = item.optLong("price", 0L);
        interactionType = item.optInt("interaction_type", 0);
        imageMode = item.optInt("image_mode", 0);
        preferredHeightDp = item.optInt("preferred_height_dp", 162);
        List<ImageInfo> list = new ArrayList<>();
        JSONArray array = item.optJSONArray("images");
        // Entries of "images" that are not JSON objects are skipped, so the list can be shorter
        // than the array; a missing array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject image = array.optJSONObject(i);
            if (image != null) {
                list.add(new ImageInfo(image));
            }
        }
        // Wrapped unmodifiable so the list can be shared; getImageInfoList still hands the app a
        // copy.
        images = Collections.unmodifiableList(list);
        complianceInfo = new ComplianceInfoImpl(item.optJSONObject("compliance"));
        mediaExtraInfo = MediaExtraParser.parse(item);
    }

    /**
     * Checked on each call rather than cached, so setting extremeFallback after construction takes
     * effect everywhere.
     */
    public boolean rendersItself() {
        return extremeFallback || "sdk".equals(mediaExtraInfo.get("render_owner"));
    }

    @Override
    public View getAdView() {
        if (destroyed) {
            return null;
        }
        if (adView == null) {
            // Prefers the loader's stored context and uses the application context when that
            // context is no longer available.
            Context context = owner.contextRef.get();
            adView = new FrameLayout(context == null ? owner.appContext : context);
            // Full width, with a fixed height converted from dp; with the 162 dp default on a
            // density of 2.0 this is 324 px if dpToPx multiplies by density.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    ExpressFeedLoader.dpToPx(owner.appContext, preferredHeightDp)));
            // Self-rendered items get their image as soon as the view exists, which is why render
            // has nothing left to do for them.
            if (rendersItself()) {
                drawOwn(adView);
            }
        }
        return adView;
    }

    /**
     * Renders into getAdView(): the core presents the item's template on a feed surface (the SDK's
     * own items are drawn with their view); a failure goes to the express render listener.
     */
    @Override
    public void render(Activity activity, FeedOption feedOption) {
        // Null here means the item was destroyed, so rendering stops quietly without a failure
        // callback.
        FrameLayout host = (FrameLayout) getAdView();
        if (host == null) {
            return;
        }
        if (rendersItself()) {
            // Drawn with the view already.
            return;
        }
        CoreAdInstance core = ExpressFeedLoader.getActiveCore(owner);
        if (core == null) {
            renderFailed(-1, "Core Express Feed instance released");
            return;
        }
        // A handle already set means a present call is pending or has succeeded; a second render
        // must not register a second surface.
        if (surfaceHandle > 0) {
            return;
        }
        // The returned handle must be positive; zero or less means no surface could be registered
        // for the host.
        int handle = SurfaceRegistry.register(host, 4);
        if (handle <= 0) {
            renderFailed(-1, "Express Feed surface unavailable");
            return;
        }
        // Stored before the async call so a destroy in the meantime closes this surface.
        surfaceHandle = handle;
        core.module.postCallIntAsync("ad_present_express_feed_template_instance", result -> {
            if (result <= 0) {
                // The handle is closed only if it is still the item's current one; destroy may
                // already have closed it and reset the field to -1.
                if (surfaceHandle == handle) {
                    SurfaceRegistry.closeById(handle);
                    surfaceHandle = -1;
                }
                // The core's non-positive result is passed through as the failure code.
                renderFailed(result, "Core Express Feed template not presented");
            }
        }, core.instanceId, itemId, handle);
    }

    @Override
    public void render(FeedOption feedOption) {
        // Passes no activity; only the host from getAdView is used either way.
        render(null, feedOption);
    }

    /** The SDK's own item: its first image fills its view, and it counts as shown once in a window. */
    public void drawOwn(FrameLayout host) {
        ImageView image = new ImageView(host.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!images.isEmpty()) {
            String url = images.get(0).imageUrl;
            // ImageView opens only local URIs (the fallback's resource); a web address goes through the loader.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                ImageLoader.load(image, ImageSource.fromUrl(url), new ImageLoadOptions(new ImageLoadOptionsBuilder()), null);
            } else {
                image.setImageURI(Uri.parse(url));
            }
        }
        // A tap on the image is reported as a creative click, which for a self-rendered item
        // reaches the listeners at once.
        image.setOnClickListener(view -> click("creative", view));
        host.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Attachment stands in for the core's show event: each attach calls showOnce, and the
        // shown flag keeps repeated attaches from counting again.
        host.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                showOnce();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Dropped when no listener is set or the item is destroyed; adView may be null if the failure
     * comes after destroy cleared it.
     */
    public void renderFailed(int code, String message) {
        if (expressRenderListener != null && !destroyed) {
            expressRenderListener.onRenderFail(adView, this, code, message);
        }
    }

    /**
     * onDistinctAdShow fires before onAdShow, and both fire at most once per item, whether the
     * core or an attach triggers them.
     */
    public void showOnce() {
        if (shown || destroyed) {
            return;
        }
        shown = true;
        if (interactionListener != null) {
            interactionListener.onDistinctAdShow(this);
            interactionListener.onAdShow(this);
        }
    }

    /** The SDK's own items report a click at once; the core answers the others' clicks. */
    public void click(String role, View view) {
        // Recorded before anything else so dispatchCoreEvent can hand this view to the listener
        // when the core confirms the click.
        clickedView = view;
        if (rendersItself()) {
            // Only the "creative" role counts as a creative click; every other role, including
            // "view", goes to onAdClicked.
            clicked(view, "creative".equals(role));
            return;
        }
        // The core receives the role and decides whether and how the click counts, answering with
        // onExpressFeedAdClicked or onExpressFeedAdCreativeClick.
        JSONObject event = ExpressFeedLoader.buildTypeObject("click");
        try {
            event.put("role", role);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    /**
     * Both listeners hear every click: the interaction listener with the ad and the express render
     * listener with the view alone.
     */
    public void clicked(View view, boolean creative) {
        if (interactionListener != null) {
            if (creative) {
                interactionListener.onAdCreativeClick(view, this);
            } else {
                interactionListener.onAdClicked(view, this);
            }
        }
        if (expressRenderListener != null) {
            expressRenderListener.onAdClicked(view);
        }
    }

    /** Dropped for the SDK's own items, after destroy, or once the loader's core is released. */
    public void sendEvent(JSONObject event) {
        if (rendersItself() || destroyed) {
            return;
        }
        CoreAdInstance core = ExpressFeedLoader.getActiveCore(owner);
        if (core != null) {
            // Fire-and-forget: no result callback is passed, so a core-side refusal is not seen
            // here.
            core.module.postCallIntAsync("ad_express_feed_event_instance", null, core.instanceId, itemId,
                    event.toString());
        }
    }

    /**
     * Builds a one-key event on top of the type object, e.g. ("video_control", "command", "play")
     * adds "command": "play".
     */
    public void sendCommand(String type, String key, Object value) {
        JSONObject event = ExpressFeedLoader.buildTypeObject(type);
        try {
            event.put(key, value);
        } catch (Throwable ignored) {
        }
        sendEvent(event);
    }

    public void sendBiddingNotification(Map<String, Object> params, boolean win) {
        CoreAdInstance core = ExpressFeedLoader.getActiveCore(owner);
        // Self-rendered items, destroyed items and a released core send no bidding notice at all.
        if (rendersItself() || destroyed || core == null) {
            return;
        }
        // A null map becomes an empty JSON object, so the core always receives a payload string.
        JSONObject payload = params == null ? new JSONObject() : new JSONObject(params);
        // The outcome is sent as 1 for a win and 0 for a loss.
        core.module.postCallIntAsync("ad_express_feed_bidding_instance", null, core.instanceId, itemId, win ? 1 : 0,
                payload.toString());
    }

    @Override
    public boolean isValid() {
        if (destroyed) {
            return false;
        }
        if (rendersItself()) {
            return true;
        }
        // Asks the core synchronously on the calling thread; only a result of exactly 1 counts as
        // valid.
        CoreAdInstance core = ExpressFeedLoader.getActiveCore(owner);
        try {
            return core != null
                    && core.module.postCallIntSync("ad_express_feed_is_valid_instance", core.instanceId, itemId) == 1;
        } catch (Throwable invalid) {
            // Any failure of the synchronous call, such as a core that can no longer answer, reads
            // as invalid rather than propagating.
            return false;
        }
    }

    @Override
    public void sendWinNotification(Map<String, Object> mediaInfo) {
        sendBiddingNotification(mediaInfo, true);
    }

    @Override
    public void sendLossNotification(Map<String, Object> mediaInfo) {
        sendBiddingNotification(mediaInfo, false);
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            List<View> adLabels, List<View> channelView, List<View> interestView,
            TapFeedAd.AdInteractionListener interactionListener) {
        // Delegates with no activity; registration does not use the activity.
        registerViewForInteraction(null, container, clickViews, creativeViews, adLabels, channelView, interestView,
                interactionListener);
    }

    /** Each list is bound under its own role; the ad's logo goes on the container. */
    @Override
    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
            List<View> creativeViews, List<View> adLabels, List<View> channelView, List<View> interestView,
            TapFeedAd.AdInteractionListener interactionListener) {
        // A destroyed item binds nothing, so its views keep whatever click listeners they had
        // before.
        if (destroyed) {
            return;
        }
        // Replaces any earlier listener; the show, click and download-confirm callbacks go to the
        // latest one.
        this.interactionListener = interactionListener;
        // The roles are "view" for clickViews, "creative" for creativeViews, "description" for
        // adLabels, "privacy" for channelView and "permission" for interestView.
        bindClickViews("view", clickViews);
        bindClickViews("creative", creativeViews);
        bindClickViews("description", adLabels);
        bindClickViews("privacy", channelView);
        bindClickViews("permission", interestView);
    }

    public void bindClickViews(String role, List<View> views) {
        // Null lists and null entries are skipped; each bound view replaces its own previous
        // OnClickListener.
        for (int i = 0; views != null && i < views.size(); i++) {
            View view = views.get(i);
            if (view != null) {
                view.setOnClickListener(clicked -> click(role, clicked));
            }
        }
    }

    @Override
    public void setIsSelfDoubleWindow(boolean selfDoubleWindow) {
        sendCommand("self_double_window", "enabled", selfDoubleWindow);
    }

    @Override
    public void setVolumeVisible(boolean visible) {
        sendCommand("volume_visible", "visible", visible);
    }

    @Override
    public void setVideoOption(VideoOption option) {
        // WIFI sends 1; any other policy, or a null option, sends 2.
        sendCommand("video_option", "autoplay_policy",
                option != null && option.autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI ? 1 : 2);
    }

    @Override
    public void setVideoAdListener(TapFeedAd.VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    @Override
    public TapFeedAd.AdClickPassiveListener getAdClickPassiveListener() {
        return new TapFeedAd.AdClickPassiveListener() {
            @Override
            public void adCreativePassiveClick() {
                // No view is involved, so clickedView becomes null and a confirmed click reaches
                // the listeners with a null view.
                click("creative", null);
            }

            @Override
            public void adPassiveShow() {
                // Sent only to the core; the listeners hear of a show only if the core then
                // answers with onExpressFeedAdShow.
                sendEvent(ExpressFeedLoader.buildTypeObject("passive_show"));
            }
        };
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // A new list each call, so the app can change it without touching the item.
        return new ArrayList<>(images);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // A new top-level map each call; nested maps and lists from MediaExtraParser are shared
        // with the item.
        return new HashMap<>(mediaExtraInfo);
    }

    @Override
    public int getInteractionType() {
        return interactionType;
    }

    @Override
    public void setExpressRenderListener(TapFeedAd.ExpressRenderListener listener) {
        this.expressRenderListener = listener;
    }

    /** A new listener hears onIdle at once, before any download state comes from the core. */
    @Override
    public void setDownloadListener(TapAppDownloadListener listener) {
        downloadListener = listener;
        if (listener != null) {
            listener.onIdle();
        }
    }

    @Override
    public void confirmDownload() {
        sendEvent(ExpressFeedLoader.buildTypeObject("confirm_download"));
    }

    @Override
    public void cancelDownload() {
        sendEvent(ExpressFeedLoader.buildTypeObject("cancel_download"));
    }

    @Override
    public void openVideoVolume() {
        sendCommand("video_control", "command", "unmute");
    }

    @Override
    public void closeVideoVolume() {
        sendCommand("video_control", "command", "mute");
    }

    @Override
    public void closeDownloadFloatingDialog() {
        sendEvent(ExpressFeedLoader.buildTypeObject("close_download_dialog"));
    }

    @Override
    public void setVideoPlaySelfController(boolean selfController) {
        sendCommand("video_option", "self_video_controller", selfController);
    }

    @Override
    public void startVideoPlay() {
        sendCommand("video_control", "command", "play");
    }

    @Override
    public void stopVideoPlay() {
        sendCommand("video_control", "command", "pause");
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
        // The fallback reports price 0 whatever the JSON held.
        return extremeFallback ? 0L : price;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return complianceInfo;
    }

    /** The app's dispose: on the main thread, and the loader lets go of its core with its last item. */
    @Override
    public void dispose() {
        // Off the main thread the call is posted to the loader's main handler and returns at once,
        // so destruction happens later on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            owner.mainHandler.post(this::dispose);
            return;
        }
        destroy(true);
    }

    /**
     * Tells the core (when the app disposes the item), closes the item's surface, detaches its view
     * and drops its listeners; fromApp also takes it off its loader.
     */
    public void destroy(boolean fromApp) {
        // Makes destroy idempotent, so a close event followed by the app's dispose tears down
        // once.
        if (destroyed) {
            return;
        }
        if (fromApp) {
            // Sent before destroyed is set, because sendEvent drops events once the item is
            // destroyed.
            sendEvent(ExpressFeedLoader.buildTypeObject("release"));
        }
        destroyed = true;
        if (surfaceHandle > 0) {
            SurfaceRegistry.closeById(surfaceHandle);
            surfaceHandle = -1;
        }
        // Detaches the view from whatever parent the app put it in, so the app's layout no longer
        // shows it.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        interactionListener = null;
        expressRenderListener = null;
        videoAdListener = null;
        downloadListener = null;
        // Only the app's dispose removes the item; once the last item of the loader is gone, the
        // loader releases its core.
        if (fromApp) {
            owner.feedAds.remove(itemId);
            if (owner.feedAds.isEmpty()) {
                owner.release();
            }
        }
    }

    /** The core's events for one item, as the loader routes them by item id. */
    public static void dispatchCoreEvent(FeedAdItem ad, String method, JSONObject data) {
        switch (method) {
            case "onExpressFeedAdShow":
                ad.showOnce();
                return;
            case "onExpressFeedAdClicked":
                // The view comes from the app's last click, so a click the core starts on its own
                // may carry a stale or null view.
                ad.clicked(ad.clickedView, false);
                return;
            case "onExpressFeedAdCreativeClick":
                ad.clicked(ad.clickedView, true);
                return;
            case "onExpressFeedAdValidShow":
                if (ad.interactionListener != null) {
                    ad.interactionListener.onAdValidView(ad);
                }
                return;
            case "onExpressFeedAdClose":
                if (ad.expressRenderListener != null) {
                    ad.expressRenderListener.onAdClosed(ad.adView);
                }
                // Dispose, not destroy(false): the item also leaves its loader and sends "release"
                // to the core, and possibly releases the loader.
                ad.dispose();
                return;
            case "onExpressFeedRenderFail":
                // Missing fields give code -1 and an empty message.
                ad.renderFailed(data.optInt("code", -1), data.optString("message", ""));
                return;
            case "onExpressFeedDownloadConfirmRequired":
                if (ad.interactionListener != null) {
                    ad.interactionListener.onDownloadWindowConfirm(ad);
                }
                return;
            case "onExpressFeedDownloadState":
                downloadState(ad, data);
                return;
            default:
                // Every unmatched name falls through to videoEvent, which ignores any name it does
                // not know either.
                videoEvent(ad, method, data);
        }
    }

    /** onDownloadStart once a download; an error or idle state starts the next one afresh. */
    public static void downloadState(FeedAdItem ad, JSONObject data) {
        TapAppDownloadListener listener = ad.downloadListener;
        if (listener == null) {
            return;
        }
        // A missing "state" reads as "idle", and any unknown state is treated as idle too.
        switch (data.optString("state", "idle")) {
            case "downloading":
                if (!ad.downloadStarted) {
                    ad.downloadStarted = true;
                    listener.onDownloadStart();
                }
                // Progress goes out on every downloading state, 0 when the field is missing, even
                // when onDownloadStart was not fired again.
                listener.onUpdateDownloadProgress(data.optInt("progress", 0));
                return;
            case "paused":
                listener.onDownloadPause();
                return;
            case "completed":
                listener.onDownloadComplete();
                return;
            case "installed":
                listener.onInstalled();
                return;
            case "error":
                // Clearing the flag lets the next "downloading" state fire onDownloadStart again
                // for a retry.
                ad.downloadStarted = false;
                listener.onDownloadError();
                return;
            default:
                ad.downloadStarted = false;
                listener.onIdle();
        }
    }

    public static void videoEvent(FeedAdItem ad, String method, JSONObject data) {
        TapFeedAd.VideoAdListener listener = ad.videoAdListener;
        // Without a video listener every video event is dropped; events are not queued for a
        // listener set later.
        if (listener == null) {
            return;
        }
        switch (method) {
            case "onExpressFeedVideoStart":
                listener.onVideoStart(ad);
                return;
            case "onExpressFeedVideoPause":
                listener.onVideoPause(ad);
                return;
            case "onExpressFeedVideoPrepared":
                listener.onVideoPrepared(ad);
                return;
            case "onExpressFeedVideoError":
                // Missing fields give code -1 and an empty message, as for render failures.
                listener.onVideoError(ad, data.optInt("code", -1), data.optString("message", ""));
                return;
            case "onExpressFeedVideoVolumeOpen":
                listener.onVideoVolumeOpen(ad);
                return;
            case "onExpressFeedVideoVolumeClose":
                listener.onVideoVolumeClose(ad);
                return;
            default:
        }
    }
}
