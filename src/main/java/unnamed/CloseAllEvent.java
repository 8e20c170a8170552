package unnamed;

/** Every launch the session holds ends, for this reason (privacy withdrawn ...). Equal when the reasons are. */
public final class CloseAllEvent implements ContainerEvent {
    public final ExitReason reason;

    public CloseAllEvent(ExitReason reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof CloseAllEvent && reason == ((CloseAllEvent) other).reason;
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return "CloseAll(reason=" + reason + ")";
    }
}
