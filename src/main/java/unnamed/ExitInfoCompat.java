package unnamed;

import android.app.ActivityManager;
import android.os.Build;

import java.util.Collections;
import java.util.List;

/** The process exit history, which the platform keeps from API 30 on. */
public final class ExitInfoCompat {
    private ExitInfoCompat() {
    }

    /** This package's recorded exits, newest first; pid 0 means every process, maxNum 0 all. */
    public static List getHistoricalProcessExitReasons(ActivityManager am, int pid, int maxNum) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Collections.emptyList();
        }
        return am.getHistoricalProcessExitReasons(null, pid, maxNum);
    }
}
