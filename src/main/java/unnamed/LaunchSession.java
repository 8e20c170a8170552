/*
 * Tracks one launch slot bound to a target class through the FREE, PENDING and RUNNING states,
 * recording an app id, a launch token and an uptime start stamp. reset returns the slot to FREE,
 * with the start stamp at -1 and both strings null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;

public final class LaunchSession {
    public final Class targetClass;
    public SlotState state;
    public String appId;
    public String launchToken;
    public long startUptimeMillis;

    public LaunchSession(Class cls) {
        this.targetClass = cls;
        this.state = SlotState.FREE;
        this.startUptimeMillis = -1L;
    }

    /**
     * Static, so the slot is passed explicitly. Only launchToken is null-checked; appId may be
     * null. The start time is stamped with the current uptime.
     */
    public static void markPending(LaunchSession slot, String appId, String launchToken) {
        Intrinsics.checkNotNullParameter(launchToken, "launchToken");
        slot.state = SlotState.PENDING;
        slot.appId = appId;
        slot.launchToken = launchToken;
        slot.startUptimeMillis = SystemClock.uptimeMillis();
    }

    public final void markRunning(long uptimeMillis, String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.state = SlotState.RUNNING;
        this.appId = appId;
        this.launchToken = null;
        // A negative argument means "now". For example, -1 stamps SystemClock.uptimeMillis(),
        // while 5000 is stored as given.
        this.startUptimeMillis = uptimeMillis < 0
                ? SystemClock.uptimeMillis()
                : uptimeMillis;
    }

    public final void reset() {
        this.state = SlotState.FREE;
        this.appId = null;
        this.launchToken = null;
        this.startUptimeMillis = -1L;
    }
}
