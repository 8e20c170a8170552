/*
 * Matches only whole names of "cpu" followed by digits, so siblings such as cpufreq or cpuidle are
 * excluded.
 */
package com.tapsdk.tapad.internal.runtime;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** The per-core entries of /sys/devices/system/cpu (cpu0, cpu1 ...). */
public final class CpuFileFilter implements FileFilter {
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
