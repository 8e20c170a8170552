// Stand-in for the Tencent GDT ads SDK (no registry serves it): loads a placeholder; show opens,
// exposes and closes it at once.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.PlaceholderAd;

import java.util.Map;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        PlaceholderAd.post(() -> {
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
        });
    }

    public void show(Activity activity) {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        // Opened, exposure and closed all arrive in one posted step and nothing is put on screen,
        // whereas the SDK shows a full-screen ad until the user closes it.
        PlaceholderAd.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public Map<String, Object> getExtraInfo() {
        return PlaceholderAd.extraInfo(posId);
    }

    public int getECPM() {
        return PlaceholderAd.ECPM;
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public void destroy() {
        loaded = false;
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
