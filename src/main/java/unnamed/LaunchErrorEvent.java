package unnamed;

/**
 * The launch with this id failed while launching; the error itself waits on the launch's request
 * and is reported when the reducer tears the launch down. Equal when the ids are.
 */
public final class LaunchErrorEvent implements ContainerEvent {
    public final long id;

    public LaunchErrorEvent(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof LaunchErrorEvent && id == ((LaunchErrorEvent) other).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "LaunchError(id=" + id + ")";
    }
}
