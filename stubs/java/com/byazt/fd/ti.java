// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the SDK's context holder, filled before init.
package com.byazt.fd;

import android.content.Context;

public final class ti {
    private static volatile Context context;

    private ti() {
    }

    public static void k(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static Context context() {
        return context;
    }
}
