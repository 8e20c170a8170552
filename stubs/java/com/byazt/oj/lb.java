// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its error log (ScrollStateListener).
package com.byazt.oj;

import android.util.Log;

public final class lb {
    private lb() {
    }

    public static void k(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
