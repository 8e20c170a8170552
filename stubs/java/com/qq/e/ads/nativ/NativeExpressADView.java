// Stand-in for the Tencent GDT ads SDK (no registry serves it): one express ad, a placeholder view
// that renders on render(), is exposed when attached and clicked on tap.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.PlaceholderAd;

import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean destroyed;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
    }

    public void render() {
        // Rendering here fails only after destroy; otherwise it always succeeds. Exposure then
        // fires on attach, without the visibility check the SDK makes.
        PlaceholderAd.post(() -> {
            if (destroyed) {
                listener.onRenderFail(this);
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), posId, () -> listener.onADClicked(this)),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rendered = true;
            listener.onRenderSuccess(this);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rendered && !destroyed) {
            listener.onADExposure(this);
        }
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
        return !destroyed;
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }
}
