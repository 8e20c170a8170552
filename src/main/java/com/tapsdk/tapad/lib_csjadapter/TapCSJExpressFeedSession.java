/*
 * Wraps one native express feed ad for the adapter layer. The constructor binds interaction,
 * dislike and download listeners that forward to a volatile event sink, so events before
 * setEventSink are dropped. Rendering is left to the caller. Destroy runs the provider destroy at
 * most once, and isValid reports whether that has happened; bidding notices go straight to the ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DislikeCallback;
import unnamed.DownloadListener;
import unnamed.ExpressAd;
import unnamed.ExpressInteractionListener;

final class TapCSJExpressFeedSession implements AdapterExpressFeedSession {

    /**
     * Set once by destroy; isValid reads it.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final ExpressAd ad;
    /**
     * Volatile and copied to a local in each callback, so the null check and the call see the same
     * sink.
     */
    private volatile AdapterAdEventSink eventSink;

    public TapCSJExpressFeedSession(ExpressAd ad, Context context) {
        this.ad = ad;
        bindInteractionEvents();
        bindDislike(context);
        bindDownloadEvents();
    }

    @Override
    public void destroy() {
        // compareAndSet makes repeated or concurrent destroy calls release the ad only once.
        if (destroyed.compareAndSet(false, true)) {
            ad.destroy();
        }
    }

    @Override
    public Map<String, Object> getMetadata() {
        return AdapterAdMetadata.fromProvider(ad.getMediaExtraInfo());
    }

    @Override
    public long getPrice() {
        // Price comes from the shared helper, same as the banner session.
        return Utils.getCSJPrice(ad);
    }

    @Override
    public boolean isValid() {
        return !destroyed.get();
    }

    @Override
    public void render(AdapterExpressFeedRenderOptions options) {
        // There is no once-only guard here as in the banner session; each call asks the ad to
        // render.
        ad.render();
    }

    @Override
    public void sendLoss(long price, String adnId, String channelId) {
        ProviderNoticeTrace.recordArguments("price", (double) price, "lossReason", "102", "winBidder", channelId);
        // Loss goes out with fixed reason "102" and the winning channel, after recording the same
        // values.
        ad.loss((double) price, "102", channelId);
    }

    @Override
    public void sendWin(long price, long secondPrice, String adnId) {
        ProviderNoticeTrace.recordArguments("price", (double) price);
        // Only the price is forwarded on a win.
        ad.win((double) price);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        this.eventSink = eventSink;
    }

    private void bindDislike(Context context) {
        // The dislike callback needs an Activity; other contexts leave close events unwired, and a
        // RuntimeException while binding is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            ad.setDislikeCallback(
                    (Activity) context,
                    new DislikeCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            // On a chosen dislike reason the feed view removes itself from its
                            // parent before the sink hears onClose, so the item disappears even
                            // with no sink set.
                            View view = ad.getExpressAdView();
                            if (view != null && view.getParent() instanceof ViewGroup) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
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

            // One-shot flags per listener: start, finish and install each reach the sink once, and
            // pause and failure clear only the download flag. A resumed download therefore reports
            // a new start.
            private final AtomicBoolean downloading = new AtomicBoolean(false);
            private final AtomicBoolean finished = new AtomicBoolean(false);
            private final AtomicBoolean installed = new AtomicBoolean(false);

            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                // Repeated active callbacks collapse to one start until the next pause or failure,
                // e.g. active, active, pause, active gives two starts.
                if (sink != null && downloading.compareAndSet(false, true)) {
                    sink.onDownloadStart(totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    // totalBytes fills both leading long slots, followed by currentBytes, then appName
                    // before fileName. The values -1 and "" are fixed.
                    sink.onDownloadFailure(totalBytes, totalBytes, currentBytes, appName, fileName, -1, "");
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdapterAdEventSink sink = eventSink;
                // Finish is sent once, with totalBytes in both size slots.
                if (sink != null && finished.compareAndSet(false, true)) {
                    sink.onDownloadComplete(totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                downloading.set(false);
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    // Pause uses the failure slot order: totalBytes twice, currentBytes, appName,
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
                    // No size is known on install, so 0 is sent; the flag allows one event.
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
                // Unlike the banner session, the rendered view is passed on without resizing its
                // layout params.
                AdapterAdEventSink sink = eventSink;
                if (sink != null) {
                    sink.onRenderSuccess(view, width, height);
                }
            }
        });
    }
}
