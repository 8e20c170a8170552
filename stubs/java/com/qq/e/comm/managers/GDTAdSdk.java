// Stand-in for the Tencent GDT ads SDK (no registry serves it): init and start succeed locally; the
// manager keeps the app id in a field, as the adapter's migration check reads it by reflection.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static volatile Manager manager;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String appId) {
        manager = new Manager(appId);
    }

    public static void start(OnStartListener listener) {
        if (listener == null) {
            return;
        }
        if (manager == null) {
            listener.onStartFailed(new IllegalStateException("GDTAdSdk not initialized"));
        } else {
            listener.onStartSuccess();
        }
    }

    public static IGDTAdManager getGDTAdManger() {
        return manager;
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    static final class Manager implements IGDTAdManager {
        private final String appId;

        Manager(String appId) {
            this.appId = appId;
        }
    }
}
