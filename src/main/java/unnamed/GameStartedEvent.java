package unnamed;

/**
 * The container reports that the game of the given launch has started, at this monotonic time.
 * Value type: equal when both fields are equal.
 */
public final class GameStartedEvent implements ContainerEvent {
    public final long id;
    public final long nowMonoMs;

    public GameStartedEvent(long id, long nowMonoMs) {
        this.id = id;
        this.nowMonoMs = nowMonoMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof GameStartedEvent && id == ((GameStartedEvent) other).id
                && nowMonoMs == ((GameStartedEvent) other).nowMonoMs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id) * 31 + Long.hashCode(nowMonoMs);
    }

    @Override
    public String toString() {
        return "GameStarted(id=" + id + ", nowMonoMs=" + nowMonoMs + ")";
    }
}
