/*
 * Keeps the offset between the device clock and a server-reported UTC time, so
 * getCurrentTimeInMillis returns a corrected time.
 */
package com.taptap.instantgame.net;

import com.taptap.instantgame.net.log.TapLogger;

public final class TapTime {
    private static long delta;

    public static final TapTime INSTANCE = new TapTime();

    private TapTime() {}

    public final synchronized void fixInvalidTime(Integer utcTimeInSecond) {
        // A null or non-positive time leaves delta unchanged.
        if (utcTimeInSecond != null) {
            try {
                if (utcTimeInSecond > 0) {
                    // Example: the server reports 1000 s while the device reads 995000 ms, so
                    // newDelta is 5000 ms.
                    long newDelta = utcTimeInSecond * 1000L - System.currentTimeMillis();
                    // Only a shift of more than 10000 ms from the stored delta replaces it, so
                    // from a delta of 0 the 5000 ms above is ignored.
                    if (Math.abs(delta - newDelta) > 10000) {
                        delta = newDelta;
                        TapLogger.logd("TapTime", "new timeDelta = " + newDelta);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final long getCurrentTimeInMillis() {
        // delta stays 0 until a large enough shift has been reported.
        return System.currentTimeMillis() + delta;
    }
}
