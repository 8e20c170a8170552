// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the main-thread handler the
// SDK posts its UI work to (NetworkChangeReceiver).
package com.byazt.oj;

import android.os.Handler;
import android.os.Looper;

public final class ti {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private ti() {
    }

    public static Handler l() {
        return handler;
    }
}
