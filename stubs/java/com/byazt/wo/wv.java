// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: switches the SDK's debug logging on.
package com.byazt.wo;

public final class wv {
    private static volatile boolean debug;

    private wv() {
    }

    public static void k() {
        debug = true;
    }

    public static boolean debug() {
        return debug;
    }
}
