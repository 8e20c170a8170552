package unnamed;

import android.os.SystemClock;

/**
 * The heartbeat's injected clock. Its readings are compared with elapsedRealtime, so it keeps
 * that time base (monotonic, counting deep sleep).
 */
public class ElapsedRealtimeClock {
    public long uptimeMs() {
        return SystemClock.elapsedRealtime();
    }
}
