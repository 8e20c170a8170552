// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: every ad it loads is this plain
// placeholder. Callbacks arrive on the main thread as the SDK delivers them; a shown splash or
// express ad is a tappable view (a tap is a click, and on a splash also its close), a full-screen
// or reward video plays through at once (show, video complete, reward, close).
package com.byazt.bvv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdEventListener;
import unnamed.AdSlot;
import unnamed.DislikeCallback;
import unnamed.DownloadListener;
import unnamed.ExpressAd;
import unnamed.ExpressInteractionListener;
import unnamed.FeedAd;
import unnamed.FullScreenVideoAd;
import unnamed.RewardVideoAd;
import unnamed.SplashAd;
import unnamed.SplashAdEventListener;

public final class Placeholder implements SplashAd, FeedAd, RewardVideoAd, ExpressAd, FullScreenVideoAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The price every placeholder bids, in cents as the SDK reports it. */
    public static final int PRICE = 100;
    private static final long LIFETIME_MILLIS = 30 * 60 * 1000L;

    private final Context context;
    private final AdSlot slot;
    private final long expiresAt = System.currentTimeMillis() + LIFETIME_MILLIS;
    private TextView view;
    private boolean shown;
    private boolean rendered;
    private SplashAdEventListener splashListener;
    private ExpressInteractionListener expressListener;
    private AdEventListener fullScreenListener;
    private RewardAdInteractionListener rewardListener;

    public Placeholder(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(Context context, AdSlot slot) {
        List<T> ads = new ArrayList<>();
        // Gives at least one placeholder even for a count of 0, so a load in this stub never comes
        // back empty; the SDK's own loads can end with no ad filled.
        for (int i = 0; i < Math.max(1, slot.adCount); i++) {
            ads.add((T) new Placeholder(context, slot));
        }
        return ads;
    }

    private TextView view(Runnable onClick) {
        if (view == null) {
            view = new TextView(context);
            view.setText("Ad " + slot.placementId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.LTGRAY);
        }
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        // Every placeholder reports the same fixed price, with its placement id as request id; the
        // SDK's own ads carry the price and request id of their own bid.
        info.put("price", PRICE);
        info.put("request_id", slot.placementId);
        return info;
    }

    @Override
    public void win(Double price) {
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        // A placeholder offers no app to download.
    }

    @Override
    public long getExpirationTimestamp() {
        return expiresAt;
    }

    // Splash

    @Override
    public void setSplashAdListener(SplashAdEventListener listener) {
        splashListener = listener;
    }

    @Override
    public void showSplashView(ViewGroup container) {
        if (container == null || shown) {
            return;
        }
        shown = true;
        container.removeAllViews();
        container.addView(view(() -> {
            SplashAdEventListener l = splashListener;
            container.removeAllViews();
            if (l != null) {
                l.onSplashAdClick(this);
                // 3: closed by a tap that opened the ad.
                l.onSplashAdClose(this, 3);
            }
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (splashListener != null) {
            splashListener.onSplashAdShow(this);
        }
    }

    // Express (banner and feed)

    @Override
    public void setExpressInteractionListener(ExpressInteractionListener listener) {
        expressListener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, DislikeCallback callback) {
        // The placeholder has no dislike dialog.
    }

    @Override
    public void render() {
        View v = getExpressAdView();
        post(() -> {
            rendered = true;
            ExpressInteractionListener l = expressListener;
            if (l != null) {
                l.onRenderSuccess(v, slot.expressWidthDp, slot.expressHeightDp);
            }
            exposeIfVisible();
        });
    }

    /** An express ad is exposed once it is rendered and on screen, whichever comes last. */
    private void exposeIfVisible() {
        TextView v = view;
        if (rendered && !shown && v != null && v.isAttachedToWindow() && expressListener != null) {
            shown = true;
            expressListener.onAdShow(v, 0);
        }
    }

    @Override
    public View getExpressAdView() {
        boolean created = view == null;
        TextView v = view(() -> {
            if (expressListener != null) {
                expressListener.onAdClicked(view, 0);
            }
        });
        if (created) {
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View attached) {
                    exposeIfVisible();
                }

                @Override
                public void onViewDetachedFromWindow(View detached) {
                }
            });
        }
        return v;
    }

    @Override
    public void destroy() {
        view = null;
        expressListener = null;
    }

    // Full-screen and reward video

    @Override
    public void setFullScreenVideoAdInteractionListener(AdEventListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        post(() -> {
            AdEventListener l = fullScreenListener;
            if (l != null) {
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            }
        });
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        post(() -> {
            RewardAdInteractionListener l = rewardListener;
            if (l != null) {
                l.onAdShow();
                l.onVideoComplete();
                // Played to its end: the SDK's own client-side verification passes.
                l.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                l.onAdClose();
            }
        });
    }

    // Self-render (feed)

    @Override
    public String getTitle() {
        return "Ad " + slot.placementId;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public List<String> getImageUrls() {
        return Collections.emptyList();
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public double getVideoDuration() {
        return 0;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        View.OnClickListener click = v -> listener.onAdClicked(v);
        View.OnClickListener creativeClick = v -> listener.onAdCreativeClick(v);
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(creativeClick);
            }
        }
        if (!shown) {
            shown = true;
            post(listener::onAdShow);
        }
    }
}
