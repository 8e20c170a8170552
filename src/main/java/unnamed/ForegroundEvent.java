package unnamed;

/**
 * The home activity went to the foreground or the background. It carries what the launcher needs
 * to decide whether a running game may stay alive in the background: the time of the change, the
 * keep-alive window from the global setting, whether keeping alive is allowed and whether a game
 * runs. Value type: equal when every field is equal.
 */
public final class ForegroundEvent implements ContainerEvent {
    public final boolean active;
    public final long nowMonoMs;
    public final long keepAliveMs;
    public final boolean keepAliveAllowed;
    public final boolean gameRunning;

    public ForegroundEvent(boolean active, long nowMonoMs, long keepAliveMs, boolean keepAliveAllowed,
            boolean gameRunning) {
        this.active = active;
        this.nowMonoMs = nowMonoMs;
        this.keepAliveMs = keepAliveMs;
        this.keepAliveAllowed = keepAliveAllowed;
        this.gameRunning = gameRunning;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ForegroundEvent)) {
            return false;
        }
        final ForegroundEvent event = (ForegroundEvent) other;
        return active == event.active && nowMonoMs == event.nowMonoMs && keepAliveMs == event.keepAliveMs
                && keepAliveAllowed == event.keepAliveAllowed && gameRunning == event.gameRunning;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(active);
        result = result * 31 + Long.hashCode(nowMonoMs);
        result = result * 31 + Long.hashCode(keepAliveMs);
        result = result * 31 + Boolean.hashCode(keepAliveAllowed);
        return result * 31 + Boolean.hashCode(gameRunning);
    }

    @Override
    public String toString() {
        return "Foreground(active=" + active + ", nowMonoMs=" + nowMonoMs + ", keepAliveMs=" + keepAliveMs
                + ", keepAliveAllowed=" + keepAliveAllowed + ", gameRunning=" + gameRunning + ")";
    }
}
