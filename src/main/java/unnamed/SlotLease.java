package unnamed;

/**
 * A runtime slot handed to a launch: the activity class and process to start, the launch token
 * the process must present when it registers (null for a slot already running the game), and,
 * when a running game was evicted for it, that process, its appId and its start uptime (-1 when
 * none).
 */
public final class SlotLease {
    public final Class targetClass;
    public final String processName;
    public final String launchToken;
    public final String evictedProcessName;
    public final String evictedAppId;
    public final long evictedStartUptimeMillis;

    public SlotLease(Class targetClass, String processName, String launchToken, String evictedProcessName,
                     String evictedAppId, long evictedStartUptimeMillis) {
        this.targetClass = targetClass;
        this.processName = processName;
        this.launchToken = launchToken;
        this.evictedProcessName = evictedProcessName;
        this.evictedAppId = evictedAppId;
        this.evictedStartUptimeMillis = evictedStartUptimeMillis;
    }
}
