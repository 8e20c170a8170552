// Stand-in for the Tencent GDT ads SDK (no registry serves it): one self-rendered ad's material.
package com.qq.e.ads.nativ;

import java.util.Map;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    int getECPM();

    Map<String, Object> getExtraInfo();

    boolean isValid();

    void destroy();

    void sendWinNotification(Map<String, Object> map);

    void sendLossNotification(Map<String, Object> map);
}
