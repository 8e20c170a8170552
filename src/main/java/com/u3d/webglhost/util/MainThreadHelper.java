package com.u3d.webglhost.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainThreadHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile ExecutorService executor;

    private MainThreadHelper() {
    }

    /**
     * One background thread shared by the host's reporters, so their calls keep their order.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (MainThreadHelper.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }
}
