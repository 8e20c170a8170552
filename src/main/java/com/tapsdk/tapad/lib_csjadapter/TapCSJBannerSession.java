/*
 * Wraps one express banner ad for the adapter layer: it renders lazily, sizes the view to the
 * banner pixels, can attach it to an activity's content frame at top or bottom, and relays bidding
 * notices. Listeners for interaction, dislike and download are bound once in the constructor and
 * forward to an event sink held in a volatile field, so callbacks that arrive before setEventSink
 * are dropped. The pixel size fixed at construction drives both the layout params applied on
 * render success and those used in show.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DislikeCallback;
import unnamed.DownloadListener;
import unnamed.ExpressAd;
import unnamed.ExpressInteractionListener;

final class TapCSJBannerSession implements AdapterBannerSession {

    /**
     * Guards render so only the first getView call triggers it; later calls only fetch and resize
     * the view.
     */
    private final AtomicBoolean renderRequested = new AtomicBoolean(false);
    private final ExpressAd ad;
    private final int bannerWidthPx;
    private final int bannerHeightPx;
    /**
     * Volatile so a sink set on one thread is seen by callbacks on another; each callback copies
     * it to a local so the null check and the call use the same value.
     */
    private volatile AdapterAdEventSink eventSink;

    public TapCSJBannerSession(ExpressAd ad, Context context, int bannerWidthPx,
            int bannerHeightPx) {
        this.ad = ad;
        this.bannerWidthPx = bannerWidthPx;
        this.bannerHeightPx = bannerHeightPx;
        // Listeners are bound before any sink exists; events they receive stay silent until
        // setEventSink is called.
        bindInteractionEvents();
        bindDislike(context);
        bindDownloadEvents();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        return Utils.getCSJPrice(ad);
    }

    @Override
    public View getView() {
        // compareAndSet lets exactly one caller trigger render even when getView runs repeatedly
        // or concurrently, such as once directly and once from show.
        if (renderRequested.compareAndSet(false, true)) {
            ad.render();
        }
        View adView = ad.getExpressAdView();
        // Size is reapplied on every call, not only after render success.
        applyBannerLayout(adView);
        return adView;
    }

    @Override
    public void sendLoss(long price, String adnId, String channelId) {
        // Loss is reported with the fixed reason code "102" and the winning channel id; the same
        // values are recorded for tracing first.
        ProviderNoticeTrace.recordArguments("price", (double) price, "lossReason", "102", "winBidder", channelId);
        ad.loss((double) price, "102", channelId);
    }

    @Override
    public void sendWin(long price, long secondPrice, String adnId) {
        ProviderNoticeTrace.recordArguments("price", (double) price);
        ad.win((double) price);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public boolean show(Activity activity, int position, int margin) {
        // Each failure path returns false without touching any view: no activity, no ad view, or a
        // content view that is not a FrameLayout.
        if (activity == null) {
            return false;
        }
        View adView = getView();
        if (adView == null) {
            return false;
        }
        View contentView = activity.getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);
        if (!(contentView instanceof FrameLayout)) {
            return false;
        }
        // A view that still has a parent cannot be added to another ViewGroup, because Android
        // throws in that case. The ad is therefore detached first, which also lets show be called
        // again.
        android.view.ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        // Position 0 pins the banner to the top with margin as top spacing, and any other value
        // pins it to the bottom. For example, position 1 with margin 24 leaves a 24 px gap above
        // the bottom edge, centered horizontally.
        if (position == 0) {
            params.setMargins(0, margin, 0, 0);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            params.setMargins(0, 0, 0, margin);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        ((FrameLayout) contentView).addView(adView, params);
        return true;
    }

    /**
     * Null-safe; forces the view to bannerWidthPx by bannerHeightPx, whatever params it already
     * had.
     */
    private void applyBannerLayout(View adView) {
        if (adView == null) return;
        // A FrameLayout params copy keeps its margins and gravity. Other params keep their own
        // type so the parent can still read them. The size is overwritten in every case.
        ViewGroup.LayoutParams existingParams = adView.getLayoutParams();
        if (existingParams != null && !(existingParams instanceof FrameLayout.LayoutParams)) {
            existingParams.width = bannerWidthPx;
            existingParams.height = bannerHeightPx;
            adView.setLayoutParams(existingParams);
            return;
        }
        FrameLayout.LayoutParams params;
        if (existingParams instanceof FrameLayout.LayoutParams) {
            params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) existingParams);
        } else {
            // With no existing params, fresh FrameLayout params are created at banner size.
            params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        }
        params.width = bannerWidthPx;
        params.height = bannerHeightPx;
        adView.setLayoutParams(params);
    }

    private void bindDislike(Context context) {
        // The dislike dialog needs an Activity; with any other context the close event is never
        // wired.
        if (!(context instanceof Activity)) {
            return;
        }
        // A RuntimeException from the provider is swallowed, leaving the session usable but
        // without a dislike hook.
        try {
            ad.setDislikeCallback(
                    (Activity) context,
                    new DislikeCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            // Only a selected dislike reason closes the ad; cancel and dialog show
                            // are ignored.
                            AdapterAdEventSink sink = eventSink;
                            if (sink != null) {
                                sink.onClose();
                            }
                        }

                        @Override
                        public void onShow() {
                        }
                    });
        } catch (RuntimeException ignored) {
        }
    }

    private void bindDownloadEvents() {
        ad.setDownloadListener(new DownloadListener() {

            // Per-listener one-shot flags: start, finish and install are each forwarded at most
            // once per flag state; pause and failure reset only the download flag.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                // Active may fire repeatedly during progress; the flag turns that stream into one
                // start event, e.g. active, active, pause, active yields two starts.
                if (sink != null && downloading.compareAndSet(false, true)) {
                    sink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                // Cleared so that a resumed download reports a fresh start.
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    // totalBytes fills both leading long slots, followed by currentBytes, then
                    // appName before fileName. The values -1 and "" are fixed.
                    sink.onDownloadFailure(totalBytes, totalBytes, currentBytes, appName, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                // Finish is reported once; totalBytes fills both size slots.
                if (sink != null && finished.compareAndSet(false, true)) {
                    sink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    // Same slot order as failure: totalBytes twice, then currentBytes, appName,
                    // fileName.
                    sink.onDownloadPause(totalBytes, totalBytes, currentBytes, appName, fileName);
                }
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null && installed.compareAndSet(false, true)) {
                    // No byte count reaches onInstalled, so 0 is passed; the flag keeps it to one
                    // event.
                    sink.onInstalled(0L, appName, fileName);
                }
            }
        });
    }

    private void bindInteractionEvents() {
        ad.setExpressInteractionListener(new ExpressInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onClick(view);
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onShow(view);
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderFailure(view, i, s);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The rendered view is resized to the banner pixels before the sink hears of
                // success, so the sink sees final layout params.
                applyBannerLayout(view);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
    }
}
