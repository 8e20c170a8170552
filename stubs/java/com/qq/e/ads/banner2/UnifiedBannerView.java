// Stand-in for the Tencent GDT ads SDK (no registry serves it): a banner is a placeholder view that
// is received on load, exposed when attached and clicked on tap.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.PlaceholderAd;

import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlaceholderAd.post(() -> {
            if (destroyed) {
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), posId, listener::onADClicked),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !destroyed) {
            listener.onADExposure();
        }
    }

    /**
     * Ignored here, so the placeholder banner never reloads by itself; in the SDK this sets the
     * interval in seconds for automatic refresh.
     */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public Map<String, Object> getExtraInfo() {
        return PlaceholderAd.extraInfo(posId);
    }

    public int getECPM() {
        return PlaceholderAd.ECPM;
    }

    public boolean isValid() {
        return loaded && !destroyed;
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
