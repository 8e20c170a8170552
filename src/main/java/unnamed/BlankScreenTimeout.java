package unnamed;

import android.os.SystemClock;

import com.taptap.h5game.container.H5GameActivity;

/**
 * The H5 game's blank-screen timeout: counts only the time the page is shown (the watch's start
 * stamp plus the time kept over pauses) and shows the blank-screen error once that reaches
 * TIMEOUT_MS without a first frame. It posts itself again until then.
 */
public final class BlankScreenTimeout implements Runnable {
    /** As long as the frame monitoring's window (H5GamePerformanceStats). */
    public static final long TIMEOUT_MS = 15_000L;

    public final H5GameActivity activity;

    public BlankScreenTimeout(H5GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getFirstFrameRendered() || activity.getLoadFailed() || activity.isFinishing()) {
            return;
        }
        long shown = activity.getTotalPausedTime();
        long start = activity.getPauseStartTime();
        if (start > 0L) {
            shown += SystemClock.elapsedRealtime() - start;
        }
        if (shown >= TIMEOUT_MS) {
            activity.showBlankScreenError();
        } else {
            activity.getMainHandler().postDelayed(this, TIMEOUT_MS - shown);
        }
    }
}
