package unnamed;

/** The timed event scheduled under this key is no longer wanted: the session cancels it. */
public final class ReportEvent implements LaunchEffect {
    public final String key;

    public ReportEvent(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ReportEvent && key.equals(((ReportEvent) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "CancelTimer(key=" + key + ")";
    }
}
