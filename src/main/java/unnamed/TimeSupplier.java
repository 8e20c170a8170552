/*
 * Supplies one long chosen by the kind fixed at construction. Kind 0 gives this process's resident
 * memory in KB, or -1 when it cannot be read. Kind 1 gives wall-clock milliseconds, and any other
 * kind gives SystemClock.uptimeMillis.
 */
package unnamed;

import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

import com.taptap.lite.host.AbnormalExitCollector;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.LongSupplier;

public final class TimeSupplier implements LongSupplier {
    public final int kind;

    public TimeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final long getAsLong() {
        switch (this.kind) {
            case 0:
                // Resident memory in KB from /proc/self/statm, or -1 if unavailable.
                ScheduledExecutorService scheduledExecutorService = AbnormalExitCollector.EXECUTOR;
                String content = AbnormalExitCollector.readCapped(new File("/proc/self/statm"), 256);
                if (content != null) {
                    // The second whitespace-separated field of statm is the resident page count,
                    // and fewer than two fields yield -1.
                    String[] parts = content.trim().split("\\s+");
                    if (parts.length >= 2) {
                        try {
                            long pages = Long.parseLong(parts[1]);
                            if (pages > 0) {
                                // 4096 bytes is used when sysconf throws or returns a non-positive
                                // size.
                                long pageSize = 4096;
                                try {
                                    long sysconf = Os.sysconf(OsConstants._SC_PAGESIZE);
                                    if (sysconf > 0) {
                                        pageSize = sysconf;
                                    }
                                } catch (Throwable ignored) {
                                }
                                // For example, 25000 pages of 4096 bytes give 102400000 / 1024 =
                                // 100000 KB.
                                long kb = (pages * pageSize) / 1024;
                                // Results outside 1 to 67108864 KB (64 GiB) fall through to -1, as
                                // do non-positive page counts and unparsable numbers.
                                if (kb > 0 && kb <= 67108864) {
                                    return kb;
                                }
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                return -1L;
            case 1:
                return System.currentTimeMillis();
            default:
                return SystemClock.uptimeMillis();
        }
    }
}
