// Stand-in for the Tencent GDT ads SDK (no registry serves it): the SDK's version, as the adapter's
// detection asks it.
package com.qq.e.comm.managers.status;

public final class SDKStatus {
    private SDKStatus() {
    }

    public static String getIntegrationSDKVersion() {
        return "4.0.0";
    }
}
