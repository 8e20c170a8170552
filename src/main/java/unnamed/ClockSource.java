package unnamed;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/**
 * The clock the launcher's keep-alive timer (DelayedStopTimer) reads: uptime in milliseconds, so
 * time the device sleeps is not counted as game time.
 */
public final class ClockSource {
    public static final Function0<Long> clock = SystemClock::uptimeMillis;

    private ClockSource() {
    }
}
