/*
 * Reads this process's total proportional set size from Android's Debug memory info and returns it
 * in whole megabytes.
 */
package com.taptap.instantgame.capability.menu.debug;

import android.os.Debug;

public final class MemoryUsageUtil {
    public static final MemoryUsageUtil INSTANCE = new MemoryUsageUtil();

    private MemoryUsageUtil() {
    }

    public final int getTotalPssInMB() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // getTotalPss is in kilobytes, and integer division rounds down, so 2047 KB gives 1 MB.
        return memInfo.getTotalPss() / 1024;
    }
}
