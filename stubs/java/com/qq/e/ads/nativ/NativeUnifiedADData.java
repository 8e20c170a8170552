// Stand-in for the Tencent GDT ads SDK (no registry serves it): one self-rendered ad's material.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    int getECPM();

    Map<String, Object> getExtraInfo();

    boolean isValid();

    void destroy();

    /** 1 for an app download, 0 for anything else. */
    int getAdPatternType();

    /** The video's length in milliseconds; 0 for an image ad. */
    int getVideoDuration();

    /** Binds the ad to the media's container: clicks on clickViews click the ad; exposure follows. */
    void bindAdToView(Context context, FrameLayout container, FrameLayout.LayoutParams logoParams, List<View> clickViews,
                      NativeADEventListener listener);

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);
}
