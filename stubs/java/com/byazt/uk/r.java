// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the clock a network change
// listener takes its creation time from (NetworkChangeReceiver).
package com.byazt.uk;

public final class r {
    private r() {
    }

    public static long k() {
        return System.currentTimeMillis();
    }
}
