// Stand-in for the Tencent GDT ads SDK (no registry serves it): fetchAdOnly loads a placeholder,
// showAd puts it into the container, a tap clicks and dismisses it.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.PlaceholderAd;

import java.util.Map;

public class SplashAD {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void preLoad() {
    }

    public void fetchAdOnly() {
        PlaceholderAd.post(() -> {
            loaded = true;
            // Expiry is always 30 minutes ahead on the elapsedRealtime clock.
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
        });
    }

    /**
     * Once shown, the placeholder stays until it is tapped. No onADTick countdown runs and
     * fetchDelay is ignored, whereas the SDK's splash counts down and dismisses itself.
     */
    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        container.removeAllViews();
        container.addView(PlaceholderAd.view(context, posId, () -> {
            listener.onADClicked();
            container.removeAllViews();
            listener.onADDismissed();
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
    }

    public Map<String, Object> getExtraInfo() {
        return PlaceholderAd.extraInfo(posId);
    }

    public int getECPM() {
        return PlaceholderAd.ECPM;
    }

    public boolean isValid() {
        return loaded;
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
