// Stand-in for the Tencent GDT ads SDK (no registry serves it).
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADClicked();

    void onADClosed();

    void onADExposure();

    void onADReceive();

    void onNoAD(AdError error);

    void onADLeftApplication();
}
