package unnamed;

/** The container that runs the launch with this id gives up what it holds. Equal when the ids are. */
public final class ReleaseEvent implements LaunchEffect {
    public final long id;

    public ReleaseEvent(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ReleaseEvent && id == ((ReleaseEvent) other).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Release(id=" + id + ")";
    }
}
