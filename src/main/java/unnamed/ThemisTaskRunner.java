package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.taptap.sdk.themis.lite.Themis;

/**
 * kind decides both the behaviour and the type target must have: 1 needs ForegroundTracker, and
 * any other value needs Handler.
 */
public final class ThemisTaskRunner implements Runnable {

    public final int kind;

    public final Object target;

    public ThemisTaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // Re-reads the process foreground state once no activity is tracked.
                if (((ForegroundTracker) this.target).foregroundActivities.isEmpty()) {
                    Themis.updateAppForeground(Themis.readProcessForeground());
                    return;
                }
                return;
            default:
                // Main thread heartbeat that reschedules itself every 500 ms.
                Themis.s_lastMainThreadHeartbeat = SystemClock.uptimeMillis();
                Handler handler = (Handler) this.target;
                // The same runnable is re-posted, so kind and handler stay the same. A false
                // return means the post was rejected, and the heartbeat then stops for good.
                if (handler.postDelayed(this, 500L)) {
                    return;
                }
                Themis.s_mainThreadWatchAvailable = false;
                String str = "main_thread_watch=unavailable, reason=heartbeat_post_failed";
                Themis.anrMessageString = str;
                Log.w("THEMIS-LITE", str);
        }
    }
}
