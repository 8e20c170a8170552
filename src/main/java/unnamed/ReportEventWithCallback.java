package unnamed;

/**
 * The session schedules this event under the key, to come back to the reducer after delayMs (a
 * keep-alive or allowance running out). A later schedule under the same key replaces it.
 */
public final class ReportEventWithCallback implements LaunchEffect {
    public final String key;
    public final long delayMs;
    public final ContainerEvent event;

    public ReportEventWithCallback(String key, long delayMs, ContainerEvent event) {
        this.key = key;
        this.delayMs = delayMs;
        this.event = event;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReportEventWithCallback)) {
            return false;
        }
        final ReportEventWithCallback effect = (ReportEventWithCallback) other;
        return key.equals(effect.key) && delayMs == effect.delayMs && event.equals(effect.event);
    }

    @Override
    public int hashCode() {
        return (key.hashCode() * 31 + Long.hashCode(delayMs)) * 31 + event.hashCode();
    }

    @Override
    public String toString() {
        return "ScheduleTimer(key=" + key + ", delayMs=" + delayMs + ", event=" + event + ")";
    }
}
