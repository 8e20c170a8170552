/*
 * Holds process-wide SDK state: one static GameHost that setCurrentPage replaces and getPage
 * reads, while init stores the given SdkConfig in FeatureFlags.sdkConfig.
 */
package com.zaldetia.sdkbridge;

import unnamed.FeatureFlags;
import unnamed.GameHost;
import unnamed.SdkConfig;
import kotlin.jvm.internal.Intrinsics;

public final class TapOpenSDKEnvironment {
    private static GameHost page;
    public static final TapOpenSDKEnvironment INSTANCE = new TapOpenSDKEnvironment();
    private TapOpenSDKEnvironment() {
    }

    public final void clearCurrentPage(GameHost page) {
        Intrinsics.checkNotNullParameter(page ,"page");
        // Clears only when the same instance is still current, so clearing an older page leaves a
        // newer one set.
        if (TapOpenSDKEnvironment.page == page) {
            TapOpenSDKEnvironment.page = null;
        }
    }

    public final GameHost getPage() {
        return page;
    }

    public final void init(SdkConfig model) {
        FeatureFlags.sdkConfig = model;
    }

    public final void setCurrentPage(GameHost page) {
        TapOpenSDKEnvironment.page = page;
    }
}
